// The integrator page: reads f(x) and the limits from the page's fields, integrates f from a to b
// with the composite Simpson rule and shows the number; a wrong entry goes to Android.showToast.

var INTERVALS = 1000; // even, as Simpson's rule needs

// Called by the app's keyboard for every key: writes the typed text into the field named by id.
function update(text, id, numeric) {
    document.getElementById(id).value = text;
}

// Turns an expression in x into a function of x; pi, e, ^ and Math's functions are understood.
function parse(expr, name) {
    if (!expr || !expr.replace(/\s/g, '')) {
        throw new Error(name + ' is empty');
    }
    var js = expr.replace(/\^/g, '**').replace(/\bpi\b/g, 'PI').replace(/\be\b/g, 'E');
    try {
        return new Function('x', 'with (Math) { return (' + js + '); }');
    } catch (err) {
        throw new Error(name + ' is not a valid expression');
    }
}

// Evaluates a numeric expression such as 5, 1/2 or sin(3); it may not use x.
function number(expr, name) {
    var f = parse(expr, name), value;
    try {
        value = f(NaN);
    } catch (err) {
        throw new Error(name + ' is not a valid expression');
    }
    if (typeof value !== 'number' || !isFinite(value)) {
        throw new Error(name + ' is not a finite number');
    }
    return value;
}

function simpson(f, a, b) {
    var h = (b - a) / INTERVALS, sum = f(a) + f(b);
    for (var i = 1; i < INTERVALS; i++) {
        sum += (i % 2 ? 4 : 2) * f(a + i * h);
    }
    return sum * h / 3;
}

function integrate(fx, a, b) {
    var f = parse(fx, 'f(x)'), lower = number(a, 'The lower limit'), upper = number(b, 'The upper limit'), result;
    try {
        result = simpson(f, lower, upper);
    } catch (err) {
        throw new Error('f(x) is not a valid expression');
    }
    if (typeof result !== 'number' || !isFinite(result)) {
        throw new Error('f(x) has no finite value somewhere from a to b');
    }
    return result;
}

// The Integrate button: shows the integral, or the message of what is wrong.
function compute() {
    var shown = document.getElementById('result');
    try {
        shown.textContent = String(+integrate(document.getElementById('fx').value,
            document.getElementById('a').value, document.getElementById('b').value).toPrecision(10));
    } catch (err) {
        shown.textContent = '';
        Android.showToast(err.message);
    }
}

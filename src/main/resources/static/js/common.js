/*
 * Posts, with the page's CSRF token, to a handler that answers CommonResult {code, msg, data},
 * shows its msg and, on success, goes to back or reloads the page.
 */
function send(url, data, back) {
    fetch(url, {method: 'POST', body: new URLSearchParams(data),
            headers: {'X-CSRF-TOKEN': document.querySelector('meta[name=_csrf]').content}})
        .then(function (response) { return response.json(); })
        .then(function (result) {
            alert(result.msg);
            if (result.code === 0) {
                if (back) { location.href = back; } else { location.reload(); }
            }
        });
    return false;
}

/* Posts a form the same way, going back to its data-back page on success. */
function submitForm(form) {
    return send(form.action, new FormData(form), form.dataset.back);
}

<#import "/common/layout.ftlh" as layout>
<@layout.page title=title>
<form id="upload">
<p>Certificate (.p12) <input type="file" name="file" accept=".p12" required> <button type="submit">Upload</button></p>
</form>
<form action="/apns/save" data-back="${indexPageUri!'/apns/list'}" onsubmit="return submitForm(this)">
<p>App id <input name="appid" required></p>
<p>Cert file <input name="pushFile" readonly> (filled by the upload)</p>
<p>Cert password <input type="password" name="password" required></p>
<p>Username <input name="username"></p>
<p><button type="submit">Save</button></p>
</form>
<p><a href="${indexPageUri!'/apns/list'}">Back</a></p>
<script>
document.getElementById('upload').onsubmit = function () {
    fetch('/upload/batchfile', {method: 'POST', body: new FormData(this)})
        .then(function (response) { return response.json(); })
        .then(function (result) {
            if (result.code === 0) { document.querySelector('[name=pushFile]').value = result.data[0]; } else { alert(result.msg); }
        });
    return false;
};
</script>
</@layout.page>

<#import "/common/layout.ftlh" as layout>
<@layout.page title="Change password">
<form action="/password/save" data-back="/" onsubmit="return submitForm(this)">
<p>Old password <input type="password" name="oldPassword" required></p>
<p>New password <input type="password" name="newPassword" required></p>
<p><button type="submit">Save</button></p>
</form>
</@layout.page>

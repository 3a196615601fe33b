<#import "/common/layout.ftlh" as layout>
<@layout.page title="Reset password">
<#if RequestParameters.token??>
<h3>Set a new password for ${RequestParameters.account!}</h3>
<form action="/login/changepassword" data-back="/login" onsubmit="return submitForm(this)">
<input type="hidden" name="username" value="${RequestParameters.account!}">
<input type="hidden" name="token" value="${RequestParameters.token}">
<p>New password <input type="password" name="password" required></p>
<p><button type="submit">Save</button></p>
</form>
<#else>
<h3>Reset password</h3>
<form action="/login/email" data-back="/login" onsubmit="return submitForm(this)">
<p>Your account's email <input type="email" name="email" required></p>
<p><button type="submit">Send the reset mail</button></p>
</form>
</#if>
<p><a href="/login">Sign in</a></p>
</@layout.page>

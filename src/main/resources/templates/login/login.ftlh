<#import "/common/layout.ftlh" as layout>
<@layout.page>
<h2>Sign in</h2>
<#if RequestParameters.error??><p>Wrong username or password, or the account is locked.</p></#if>
<#if RequestParameters.logout??><p>You have signed out.</p></#if>
<form method="post" action="/login">
<p>Username <input name="username" required></p>
<p>Password <input type="password" name="password" required></p>
<p><button type="submit">Sign in</button></p>
</form>
<p><a href="/login/password">Forgot password?</a></p>
</@layout.page>

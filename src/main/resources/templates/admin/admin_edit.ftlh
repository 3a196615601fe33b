<#import "/common/layout.ftlh" as layout>
<@layout.page title=title>
<form action="/admin/save" data-back="${indexPageUri!'/admin/list'}" onsubmit="return submitForm(this)">
<#if user??><input type="hidden" name="userId" value="${user.id?c}"></#if>
<p>Username <input name="username" value="${(user.username)!}" required></p>
<p>Password <input type="password" name="password"></p>
<p>Role <select name="role"><#list roleList as role><option value="${role.id?c}"<#if (user.role.id)?? && user.role.id == role.id> selected</#if>>${role.name}</option></#list></select></p>
<p>Phone <input name="phone" value="${(user.phone)!}"></p>
<p>Email <input type="email" name="email" value="${(user.email)!}"></p>
<p><button type="submit">Save</button></p>
</form>
<p><a href="${indexPageUri!'/admin/list'}">Back</a></p>
</@layout.page>

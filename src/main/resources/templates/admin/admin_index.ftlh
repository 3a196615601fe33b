<#import "/common/layout.ftlh" as layout>
<@layout.page>
<p><a href="/admin/edit">Add an account</a></p>
<table border="1">
<tr><th>Username</th><th>Email</th><th>Phone</th><th>Role</th><th>Status</th><th></th></tr>
<#list page.content as user>
<tr><td>${user.username}</td><td>${user.email!}</td><td>${user.phone!}</td><td>${(user.role.name)!}</td>
<td><#if user.status == 1>Active<#else>Locked</#if></td>
<td><a href="/admin/edit?id=${user.id?c}">Edit</a>
<button onclick="send('/admin/lock', {id: '${user.id?c}'})"><#if user.status == 1>Lock<#else>Unlock</#if></button>
<button onclick="send('/admin/delete', {id: '${user.id?c}'})">Delete</button></td></tr>
</#list>
</table>
<@layout.pager page "/admin/list"/>
</@layout.page>

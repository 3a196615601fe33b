<#import "/common/layout.ftlh" as layout>
<@layout.page>
<p><a href="/role/toedit/0">Add a role</a></p>
<table border="1">
<tr><th>Name</th><th>Rights</th><th></th></tr>
<#list roleList as role>
<tr><td>${role.name}</td><td>${role.rights!}</td>
<td><a href="/role/toedit/${role.id?c}">Edit</a> <button onclick="send('/role/delete', {id: '${role.id?c}'})">Delete</button></td></tr>
</#list>
</table>
</@layout.page>

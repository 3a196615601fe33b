<#import "/common/layout.ftlh" as layout>
<@layout.page title=title>
<#assign rights = (role.rights!'')?split(',')>
<form action="/role/edit" data-back="/role" onsubmit="this.rights.value = Array.from(this.querySelectorAll('.authority:checked'), function (box) { return box.value; }).join(','); return submitForm(this)">
<#if role.id != 0><input type="hidden" name="id" value="${role.id?c}"></#if>
<input type="hidden" name="rights">
<p>Name <input name="name" value="${role.name!}" required></p>
<p>Rights:
<#list menus as menu><#if menu.authority??>
<label><input type="checkbox" class="authority" value="${menu.authority}"<#if rights?seq_contains(menu.authority) || rights?seq_contains('ALL_MENU')> checked</#if>> ${menu.enName}</label>
</#if></#list>
</p>
<p><button type="submit">Save</button></p>
</form>
<p><a href="${indexPageUri!'/role'}">Back</a></p>
</@layout.page>

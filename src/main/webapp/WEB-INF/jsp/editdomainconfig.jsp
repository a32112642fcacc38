<%@ include file="header.jspf" %>
<c:set var="domainReadonly" value="readonly"/>
<h2>Edit domain <c:out value="${configForm.domainname}"/></h2>
<form method="post" action="${ctx}/forms/admin/updatedomprof"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/admin/viewdomconfig')">
<%@ include file="domainfields.jspf" %>
<button type="submit">Save</button>
</form>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>Add a domain</h2>
<form method="post" action="${ctx}/forms/admin/addnewdomprof"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/admin/vwalldomains')">
<%@ include file="domainfields.jspf" %>
<button type="submit">Add</button>
</form>
<%@ include file="footer.jspf" %>

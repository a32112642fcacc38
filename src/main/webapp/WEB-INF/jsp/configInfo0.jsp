<%@ include file="header.jspf" %>
<h2>The company</h2>
<p>The company name is shown on every page and in every mail the site sends. The logo can be changed later by an administrator.</p>
<p><a href="${ctx}/forms/info/configInfo0">Company</a> | <a href="${ctx}/forms/info/configInfo1">Database</a> |
<a href="${ctx}/forms/info/configInfo2">Directory</a> | <a href="${ctx}/forms/info/configInfo3">Mail server</a> |
<a href="${ctx}/forms/help/config">Help</a></p>
<%@ include file="footer.jspf" %>

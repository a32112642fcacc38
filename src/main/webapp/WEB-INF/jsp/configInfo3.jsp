<%@ include file="header.jspf" %>
<h2>The mail server</h2>
<p>Users are told by mail of every change to their password, profile or answers. Give a mail server that takes SMTP over SSL, its port, and the account and password the site sends with.</p>
<p><a href="${ctx}/forms/info/configInfo0">Company</a> | <a href="${ctx}/forms/info/configInfo1">Database</a> |
<a href="${ctx}/forms/info/configInfo2">Directory</a> | <a href="${ctx}/forms/info/configInfo3">Mail server</a> |
<a href="${ctx}/forms/help/config">Help</a></p>
<%@ include file="footer.jspf" %>

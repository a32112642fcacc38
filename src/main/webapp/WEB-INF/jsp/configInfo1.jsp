<%@ include file="header.jspf" %>
<h2>The database</h2>
<p>Profiles, challenge/response answers and the activity log are kept in a SQL Server or Oracle database. Give the server, its port, the database (and for SQL Server the instance) and an account that may create tables: the site creates its tables when it is first configured.</p>
<p><a href="${ctx}/forms/info/configInfo0">Company</a> | <a href="${ctx}/forms/info/configInfo1">Database</a> |
<a href="${ctx}/forms/info/configInfo2">Directory</a> | <a href="${ctx}/forms/info/configInfo3">Mail server</a> |
<a href="${ctx}/forms/help/config">Help</a></p>
<%@ include file="footer.jspf" %>

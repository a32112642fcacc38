<%@ include file="header.jspf" %>
<h2>Configuring the site</h2>
<ol>
<li>Give the company name.</li>
<li>Choose the database type and give its server, port, database and account; for SQL Server also the instance.</li>
<li>Give the Active Directory domain, a domain controller and its LDAPS port, the service account and its password,
and the names of the admin and help desk groups. The service account must be a member of the admin group.</li>
<li>Give the mail server (SMTP over SSL), its port, and the sender account and its password.</li>
<li>Save. The site checks each server and answers with the first problem it finds, or goes on when all is well.</li>
</ol>
<p>More on each part: <a href="${ctx}/forms/info/configInfo0">company</a>, <a href="${ctx}/forms/info/configInfo1">database</a>,
<a href="${ctx}/forms/info/configInfo2">directory</a>, <a href="${ctx}/forms/info/configInfo3">mail server</a>.</p>
<p><a href="${ctx}/forms/admin/configure">Back to the configure page</a></p>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>The directory</h2>
<p>Users log in with their Active Directory account, over LDAPS. Give the domain name, a domain controller and its LDAPS port, a service account that is a member of the admin group, the admin group and the help desk group. Members of the admin group administer the site; members of the help desk group reset users' passwords. The domain controller's certificate must be trusted by the Java runtime of the site.</p>
<p><a href="${ctx}/forms/info/configInfo0">Company</a> | <a href="${ctx}/forms/info/configInfo1">Database</a> |
<a href="${ctx}/forms/info/configInfo2">Directory</a> | <a href="${ctx}/forms/info/configInfo3">Mail server</a> |
<a href="${ctx}/forms/help/config">Help</a></p>
<%@ include file="footer.jspf" %>

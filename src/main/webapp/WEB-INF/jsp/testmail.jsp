<%@ include file="header.jspf" %>
<h2>Mail</h2>
<p>The site mails you at <b><c:out value="${userdetails.mail}"/></b> whenever your password, profile or answers change.
Check that the address is right in <a href="${ctx}/forms/main/viewprofile">your profile</a>.</p>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>My profile</h2>
<%@ include file="profileview.jspf" %>
<p><a href="${ctx}/forms/main/editprofile">Edit</a></p>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>You are registered</h2>
<%@ include file="profileview.jspf" %>
<p><a href="${ctx}/forms/main/home">Continue</a></p>
<%@ include file="footer.jspf" %>

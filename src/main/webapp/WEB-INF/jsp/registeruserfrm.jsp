<%@ include file="header.jspf" %>
<h2>Registration form</h2>
<p><img src="data:image/jpg;base64,${myimage}" alt="photo" width="96"></p>
<%@ include file="regform.jspf" %>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>Answer your questions</h2>
<form method="post" action="${ctx}/forms/auth/validatecr"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/auth/resetpasswd')">
<%@ include file="questions.jspf" %>
<button type="submit">Next</button>
</form>
<%@ include file="footer.jspf" %>

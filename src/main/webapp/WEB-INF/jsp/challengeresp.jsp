<%@ include file="header.jspf" %>
<h2>Challenge/response answers</h2>
<p>Give a new answer to each question.</p>
<form method="post" action="${ctx}/forms/main/challengeresp"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/main/home')">
<%@ include file="questions.jspf" %>
<button type="submit">Save</button>
</form>
<%@ include file="footer.jspf" %>

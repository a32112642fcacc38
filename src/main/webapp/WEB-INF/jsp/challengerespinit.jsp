<%@ include file="header.jspf" %>
<h2>Challenge/response answers</h2>
<form method="post" action="${ctx}/forms/main/challengerespinit"
      onsubmit="return epm.post(this, ['true'], '${ctx}/forms/main/challengeresp')">
<label>Current password</label><input type="password" name="currPasswd"><br>
<button type="submit">Next</button>
</form>
<%@ include file="footer.jspf" %>

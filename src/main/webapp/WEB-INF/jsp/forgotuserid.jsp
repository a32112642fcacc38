<%@ include file="header.jspf" %>
<h2>Forgot your user id?</h2>
<p>Your user id is mailed to the address you registered.</p>
<form method="post" action="${ctx}/forms/auth/forgotuserid"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/auth/login')">
<%@ include file="domainselect.jspf" %>
<label>Mail</label><input name="mail"><br>
<button type="submit">Send</button>
</form>
<%@ include file="footer.jspf" %>

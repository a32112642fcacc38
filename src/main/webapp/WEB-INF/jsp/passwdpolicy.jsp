<%@ include file="header.jspf" %>
<h2>Password policy</h2>
<p>Passwords that the site generates, and that users should choose, follow these rules.</p>
<label>Length</label><select disabled><c:forEach var="n" items="${numList}"><option>${n}</option></c:forEach></select> characters (8 to 12)<br>
<label>Lower case letters</label><input type="checkbox" disabled ${passwdPolForm.useLower ? 'checked' : ''}><br>
<label>Upper case letters</label><input type="checkbox" disabled ${passwdPolForm.useUpper ? 'checked' : ''}><br>
<label>Digits</label><input type="checkbox" disabled checked><br>
<%@ include file="footer.jspf" %>

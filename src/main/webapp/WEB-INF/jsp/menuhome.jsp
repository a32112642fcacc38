<%@ include file="header.jspf" %>
<h2>Recent activity</h2>
<table class="list">
<tr><th>Event</th><th>Date</th><th>Details</th><th>From</th></tr>
<tr><td>Last login failure</td><td><c:out value="${useractFormLF.actDate}"/></td><td><c:out value="${useractFormLF.reasonDesc}"/></td><td><c:out value="${useractFormLF.fromIpAddr}"/></td></tr>
<tr><td>Last login</td><td><c:out value="${useractFormLS.actDate}"/></td><td><c:out value="${useractFormLS.reasonDesc}"/></td><td><c:out value="${useractFormLS.fromIpAddr}"/></td></tr>
<tr><td>Last password update</td><td><c:out value="${useractFormPC.actDate}"/></td><td><c:out value="${useractFormPC.reasonDesc}"/></td><td><c:out value="${useractFormPC.fromIpAddr}"/></td></tr>
<tr><td>Last password reset</td><td><c:out value="${useractFormPR.actDate}"/></td><td><c:out value="${useractFormPR.reasonDesc}"/></td><td><c:out value="${useractFormPR.fromIpAddr}"/></td></tr>
</table>
<%@ include file="footer.jspf" %>

<%@ include file="header.jspf" %>
<h2>Company logo</h2>
<p><img id="currentlogo" src="data:image/${logoForm.imageType};base64,${logoForm.imageLogo}" alt="logo"></p>
<p>New logo (jpg, png or bmp): <input type="file" accept=".jpg,.png,.bmp"
   onchange="epm.upload(this, '${ctx}/forms/admin/uploadlogo', function () { epm.refreshImage(document.getElementById('currentlogo'), '${ctx}/forms/admin/refreshlogo'); })"></p>
<%@ include file="footer.jspf" %>

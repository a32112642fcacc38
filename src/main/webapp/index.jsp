<% response.sendRedirect(request.getContextPath() + "/forms/auth/login"); %>

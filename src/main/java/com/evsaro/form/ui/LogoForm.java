/*
 * Holds a logo and its type as two Strings in a Serializable bean; no image encoding is checked
 * here.
 */
package com.evsaro.form.ui;

import java.io.Serializable;

public class LogoForm implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable across compatible changes.
	 */
	private static final long serialVersionUID = 8642155883362048322L;
	
	private String imageLogo;
	private String imageType;
	public String getImageLogo() {
		return imageLogo;
	}
	public void setImageLogo(String imageLogo) {
		this.imageLogo = imageLogo;
	}
	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
	
	
}

package ro.dalvetec.exml.componentinfo.help;

import javax.swing.JComponent;

/**
 * Shows help pages, chosen by ID.
 */
public interface HelpPresenter {

	/**
	 * Show a help page.
	 * 
	 * @param pageId The page ID.
	 */
	void setCurrentPageID(String pageId);

	/**
	 * @return The ID of the current page.
	 */
	String getCurrentPageID();

	/**
	 * @return The component that shows the help.
	 */
	JComponent getComponent();
}

package ro.dalvetec.exml.componentinfo.help;

/**
 * Provides the URL of the help pages.
 */
public interface HelpURLProvider {

	/**
	 * @param pageId The page ID.
	 * @return The URL of the help page.
	 */
	String getURL(String pageId);
}

/*
 * Callback interface that receives either a single locale code or a list of codes.
 */
package app.locale;

public interface LocaleListener
{
	void onLocale( String code ) ;
	void onLocales( String[] codes ) ;

}

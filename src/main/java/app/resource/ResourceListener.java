/*
 * Callback interface that is handed the ResourceBank it concerns.
 */
package app.resource;

public interface ResourceListener
{
	void onBankChanged(ResourceBank resourceBank);
}

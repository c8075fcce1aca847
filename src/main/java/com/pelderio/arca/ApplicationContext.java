package com.pelderio.arca;

/**
 * Contexte d'exécution associé à une {@link Application application}.
 * 
 * @see Application#getApplicationContext()
 */
public class ApplicationContext extends GenericEntityContext
{
	public ApplicationContext(Application application)
	{
		super(application);
	}

	/**
	 * Retourne l'application associée à ce contexte.
	 * 
	 * @return l'application associée à ce contexte
	 */
	public Application getApplication()
	{
		// The context is always built from an Application, so this cast holds.
		return ((Application) genericEntity);
	}
	
	// Edition des informations du contexte
	public String toString()
	{
		StringBuffer stringBuffer;

		stringBuffer = new StringBuffer();
		// Output is "{Application <id>}" followed by the parent context's text.
		stringBuffer.append("{Application ");
		stringBuffer.append(genericEntity.getARCAIdentifier());
		stringBuffer.append("}");
		stringBuffer.append(super.toString());
		return (stringBuffer.toString());
	}
}

package com.pelderio.arca;

/**
 * Cette exception est déclenchée lorsque le nom d'un fichier de configuration
 * ne permet pas de retrouver ce fichier.
 * 
 * L'accesseur {@link #getFileName()} retourne le nom du fichier de configuration non trouvé.
 * 
 * L'accesseur {@link #toString()} retourne une chaine de la forme :
 * <pre>
 *   [com.pelderio.arca.ARCAConfigurationFileNotFoundException] - FileName : ${FILE_NAME}
 * </pre>
 * où {@code ${FILE_NAME}} correspond au nom du fichier introuvable.
 */

public class ARCAConfigurationFileNotFoundException extends ARCAConfigurationException {

	/**
	 * Numéro unique pour la sérialisation.
	 */
	private static final long serialVersionUID = -6002717034236071404L;

	/**
	 * Nom du fichier de configuration non trouvé.
	 */
	private String fileName;

	/**
	 * Construit une exception <b>ARCA</b> concernant un fichier de configuration non trouvé.
	 * 
	 * @param fileName Nom du fichier de configuration non trouvé.
	 */
	public ARCAConfigurationFileNotFoundException(String fileName) {
		// The implicit no-argument superclass constructor is used, so getMessage() carries no
		// text. The file name is reachable only through getFileName() and toString().
		this.fileName = fileName;
	}

	/**
	 * Retourne le nom du fichier de configuration non trouvé.
	 * 
	 * @return Le nom du fichier de configuration non trouvé.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Retourne une représentation de cette exception sous la forme d'une <i>String</i> contenant sa classe et le nom du fichier de configuration.
	 * 
	 * @return Une représentation de cette exception sous la forme d'une <i>String</i>.
	 */
	public String toString() {
		// A null file name prints as "null" through StringBuffer.append.
		return new StringBuffer("[")
		  .append(getClass().getName())
		  .append("] - FileName : ")
		  .append(fileName)
		  .toString();
	}
}

package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * L'ensemble des profils d'un utilisateur dans les différentes applications.
 */

public class ApplicationUserProfileSet {
	/**
	 * Shared instance returned whenever the user has no application, so callers can get the same
	 * empty array repeatedly.
	 */
	private static final Application[] EMPTY_APPLICATION_ARRAY = new Application[] {};
	
	private Person user;
	private Map applicationUserProfileMap;
	/**
	 * Kept in step with the map, because entries are only ever added to both together. It
	 * preserves the order in which profiles were added.
	 */
	private List applicationList;

	
	/**
	 * Constructeur ARCA du profil de l'utilisateur.
	 * 
	 * @param user l'utilisateur.
	 */
	ApplicationUserProfileSet(Person user) {
		this.user = user;
		this.applicationUserProfileMap = new HashMap();
		this.applicationList = new ArrayList();
	}

	
	/**
	 * Ajoute un profil utilisateur au profil global.
	 * 
	 * @param applicationUserProfile le profil utilisateur.
	 */
	void addApplicationUserProfile(ApplicationUserProfile applicationUserProfile) {
		// The first profile for an application wins. Later ones with the same identifier are
		// dropped, so the list never holds duplicates.
		if (!this.applicationUserProfileMap.containsKey(applicationUserProfile.getApplication().getARCAIdentifier())) {
			this.applicationUserProfileMap.put(applicationUserProfile.getApplication().getARCAIdentifier(), applicationUserProfile);
			this.applicationList.add(applicationUserProfile.getApplication());
		}
	}

	
	/**
	 * Retourne le profil utilisateur pour une application.
	 * 
	 * @param application l'application.
	 * @return le profil utilisateur.
	 * @see #hasApplication(Application)
	 */
	public ApplicationUserProfile getApplicationUserProfile(Application application) {
		return (ApplicationUserProfile) this.applicationUserProfileMap.get(application.getARCAIdentifier());
	}

	
	/**
	 * Retourne l'utilisateur.
	 * 
	 * @return l'utilisateur.
	 */
	public Person getUser() {
		return user;
	}
	
	/**
	 * Retourne le tableau des applications auxquelles l'utilisateur a accès.
	 * 
	 * @return le tableau des applications.
	 * @see #hasApplication()
	 */
	public Application[] getUserApplications() {
		if (this.applicationList.isEmpty())
			return EMPTY_APPLICATION_ARRAY;
		// Builds a new array on each call, so changing it does not affect this set.
		Application[] applicationArray = new Application[this.applicationList.size()];
		return (Application[]) applicationList.toArray(applicationArray); 
	}

	
	/**
	 * Indique si l'utilisateur a accès à au moins une application.
	 * 
	 * @return <code>true</code> si l'utilisateur a accès à au moins une application;
	 * <code>false</code> sinon.
	 * @see #getUserApplications()
	 */
	public boolean hasApplication() {
		// True as soon as at least one profile has been added.
		if (!this.applicationUserProfileMap.isEmpty())
			return true;
		return false;
	}

	
	/**
	 * Indique si l'utilisateur a accès à une application.
	 * 
	 * @param application l'application.
	 * @return <code>true</code> si l'utilisateur a accès à une application;
	 * <code>false</code> sinon.
	 * @see #getApplicationUserProfile(Application)
	 */
	public boolean hasApplication(Application application) {
		return this.applicationUserProfileMap.containsKey(application.getARCAIdentifier());
	}

	
	/**
	 * Ajoute un ensemble de profils utilisateur au profil global.
	 * 
	 * @param applicationUserProfileCollection la collection de profils utilisateur.
	 * @see #addApplicationUserProfile(ApplicationUserProfile)
	 */
	void addApplicationUserProfileCollection(Collection applicationUserProfileCollection) {
		// The iteration order of the given collection sets the order of getUserApplications().
		Iterator applicationUserProfileIt = applicationUserProfileCollection.iterator();
		while (applicationUserProfileIt.hasNext())
			addApplicationUserProfile((ApplicationUserProfile) applicationUserProfileIt.next());
	}
}

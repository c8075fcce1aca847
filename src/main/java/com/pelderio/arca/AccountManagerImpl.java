/*
 * Applies account and password changes to a person's directory entry. Each public method builds an
 * LDAPModificationSet of REPLACE operations, usually ending with the acting user's DN and the
 * current time, sends it through the PersonDAO under the caller's session, and logs the result;
 * several then copy the written values into the in-memory Person. A REPLACE that carries no value
 * clears that attribute. The administrative password change runs in four steps: set a random
 * temporary password, clear the configured attributes, bind as the person with that temporary
 * password to write the final one, then stamp the entry. It waits a configured number of
 * milliseconds between these steps.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.AccountManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/**
 * Attribute names and policy settings are read once in the constructor; after that, the methods
 * only read these fields and never reassign them.
 */
class AccountManagerImpl extends ARCAObjectManagerImpl implements AccountManager {

	protected ARCAAttributeName accountExpirationDateAttributeName;
	protected ARCAAttributeName accountSuspensionReasonAttributeName;
	protected ARCAAttributeName accountSuspensionWhoAttributeName;
	protected ARCAAttributeName accountSuspensionDateAttributeName;
	protected ARCAAttributeName accountUnlockDateAttributeName;
	protected ARCAAttributeName passwordAttributeName;
	protected ARCAAttributeName passwordHistoryAttributeName;
	protected ARCAAttributeName passwordExpirationDateAttributeName;

	/**
	 * Written as-is as the password expiration value whenever a password must never expire, both
	 * on removal and on an administrative update that requests it.
	 */
	protected String passwordNeverExpiresDate;

	/**
	 * Attributes cleared by a valueless REPLACE, both during the administrative password update
	 * and during a password reset.
	 */
	protected Set updatePasswordAdminDeleteAttributeNameSet;
	/**
	 * Milliseconds passed to Thread.sleep by updatePasswordAdminDoPause; zero means no wait, and a
	 * negative value makes Thread.sleep throw IllegalArgumentException.
	 */
	protected int updatePasswordAdminWaitMS;
	/**
	 * Keys are cast to ARCAAttributeName, and each value is written through its toString() when an
	 * account is suspended.
	 */
	protected Map suspendAccountAttributeNameToValueMap;
	/**
	 * Attribute names cleared by a valueless REPLACE when a suspension is lifted.
	 */
	protected Set unsuspendAccountDeleteAttributeNameSet;

	protected PersonDAO personDAO;
	protected DateFormat dateFormat;

	public AccountManagerImpl(ARCAContextManager mgr, ARCAUserSession userSession) throws ARCASystemException {
		super(mgr, userSession, Collections.EMPTY_LIST);
		this.accountExpirationDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getAccountExpirationDateAttributeName();
		this.accountSuspensionReasonAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getAccountSuspensionReasonAttributeName();
		this.accountSuspensionWhoAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getAccountSuspensionWhoAttributeName();
		this.accountSuspensionDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getAccountSuspensionDateAttributeName();
		this.accountUnlockDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getAccountUnlockDateAttributeName();
		this.passwordAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getPasswordAttributeName();
		this.passwordHistoryAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getPasswordHistoryAttributeName();
		this.passwordExpirationDateAttributeName = mgr.getObjectSchemaInfoManager().getAccountSchemaInfo()
			.getPasswordExpirationDateAttributeName();
		this.passwordNeverExpiresDate = mgr.getAccountSystemInfo().getPasswordNeverExpiresDate();

		this.updatePasswordAdminDeleteAttributeNameSet = managementManager.getAccountManagementInfo()
			.getUpdatePasswordAdminDeleteAttributeNameSet();
		this.updatePasswordAdminWaitMS = managementManager.getAccountManagementInfo().getUpdatePasswordAdminWaitMS();
		this.suspendAccountAttributeNameToValueMap = managementManager.getAccountManagementInfo()
			.getSuspendAccountAttributeNameToValueMap();
		this.unsuspendAccountDeleteAttributeNameSet = managementManager.getAccountManagementInfo()
			.getUnsuspendAccountDeleteAttributeNameSet();
		this.personDAO = mgr.getObjectDAOManager().getPersonDAO();
		// Modification-time stamps are formatted with the schema's date pattern, in the schema's
		// time zone rather than the JVM default.
		this.dateFormat = new SimpleDateFormat(mgr.getObjectSchemaInfoManager().getDatePattern());
		this.dateFormat.setCalendar(new GregorianCalendar(mgr.getObjectSchemaInfoManager().getTimeZone()));

	}

	public void removeAccountExpirationDate(Person person) throws ARCASystemException, ARCADirectoryException,
			ARCASecurityException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();
		// An LDAPAttribute built with only a name carries no value, so this REPLACE removes the
		// attribute from the entry.
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountExpirationDateAttributeName.toString()));
		// The acting user's DN and the current time, formatted by dateFormat, record who changed
		// the entry and when; the same pair ends most writes below.
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);
		// If updatePerson throws, this line is skipped and the in-memory Person keeps its old
		// value.
		person.removeAttribute(accountExpirationDateAttributeName);

		ARCALogService.info(this.getClass().getName() + ".removeAccountExpirationDate() - User : "
			+ userSession.getUser().getDN() + " - Person : " + person.getDN() + " - Date d'expiration du compte supprimée");

	}

	public void removePasswordExpirationDate(Person person) throws ARCASystemException, ARCADirectoryException,
			ARCASecurityException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();

		// The expiration date is not deleted but overwritten with the configured never-expires
		// value, and the same LDAPAttribute object is then stored on the Person.
		LDAPAttribute expirattr = new LDAPAttribute(passwordExpirationDateAttributeName.toString(),
			passwordNeverExpiresDate);

		modificationSet.add(LDAPModification.REPLACE, expirattr);

		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);
		person.setAttribute(expirattr);

		ARCALogService.info(this.getClass().getName() + ".removePasswordExpirationDate() - User : "
			+ userSession.getUser().getDN() + " - Person : " + person.getDN() + " - Date d'expiration du mot de passe supprimée");

	}


	public void resetPassword(Person person, String password) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {

		// The new password is written first through the caller's session. The second step pauses,
		// clears the configured attributes, sets the password expiration date to the epoch and
		// adds the stamp.
		resetPasswordAdminDoSetPassword(person, password);
		resetPasswordAdminDoUpdateAttributes(person);

	}

	public void suspendAccount(Person person, String suspensionReason) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();

		Iterator attributeNametoValueEntryIt = suspendAccountAttributeNameToValueMap.entrySet().iterator();
		while (attributeNametoValueEntryIt.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) attributeNametoValueEntryIt.next();
			// Each configured pair becomes one REPLACE; a null map value would throw
			// NullPointerException here on toString().
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(((ARCAAttributeName) mapEntry.getKey()).toString(),
				mapEntry.getValue().toString()));
		}
		// A null or blank reason adds nothing, so any reason already on the entry stays. Otherwise
		// the trimmed text is stored: for example "  lost badge " becomes "lost badge".
		if (suspensionReason != null && suspensionReason.trim().length() > 0) {
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountSuspensionReasonAttributeName.toString(),
				suspensionReason.trim()));
		}
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountSuspensionWhoAttributeName.toString(),
			userSession.getUser().getDN()));
		// The suspension date goes through the inherited formatDate, while the modification time
		// below uses dateFormat directly.
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountSuspensionDateAttributeName.toString(),
			formatDate(new Date())));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);

		// Copies every written value, including the configured ones and the suspension details,
		// onto the in-memory Person.
		updatePersonAttributes(person, modificationSet);

		ARCALogService.info(this.getClass().getName() + ".suspendAccount() - User : " + userSession.getUser().getDN()
			+ " - Person : " + person.getDN() + " - Compté suspendu");

	}

	public void unlockAccount(Person person) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();

		// Clears the unlock date by replacing it with no values.
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountUnlockDateAttributeName.toString()));

		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);

		ARCALogService.info(this.getClass().getName() + ".unlockAccount() - Person : " + person.getDN() + " - Compte débloqué");

	}

	public void unsuspendAccount(Person person) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();

		Iterator it = unsuspendAccountDeleteAttributeNameSet.iterator();
		while (it.hasNext()) {
			ARCAAttributeName attributeName = (ARCAAttributeName) it.next();
			// Each configured attribute gets a valueless REPLACE; updatePersonAttributes below
			// then sees size 0 and removes it from the Person as well.
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(attributeName.toString()));
		}

		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);

		updatePersonAttributes(person, modificationSet);

		ARCALogService.info(this.getClass().getName() + ".unsuspendAccount() - User : " + userSession.getUser().getDN()
			+ " - Person : " + person.getDN() + " - Suspension de compte annulée");

	}

	public void updateAccountExpirationDate(Person person, Date accountExpirationDate) throws ARCASystemException,
			ARCADirectoryException, ARCASecurityException {

		// A null date means removal, so the work and its log line go through
		// removeAccountExpirationDate instead of the branch below.
		if (accountExpirationDate == null) {
			removeAccountExpirationDate(person);
		} else {
			LDAPModificationSet modificationSet = new LDAPModificationSet();

			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(accountExpirationDateAttributeName.toString(),
				formatDate(accountExpirationDate)));
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
				userSession.getUser().getDN()));
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
				.toString(), dateFormat.format(new Date())));

			personDAO.updatePerson(person, modificationSet, userSession);

			updatePersonAttributes(person, modificationSet);

			ARCALogService.info(this.getClass().getName() + ".updateAccountExpirationDate() - User : "
				+ userSession.getUser().getDN() + " - Person : " + person.getDN() + " - Date d'expiration du compte mise à jour");

		}

	}

	public void updatePassword(Person person, String password) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {

		// Wraps the bare password in AccountParameters with both flags false, so
		// updatePasswordAdminDoFinalUpdate writes no never-expires date.
		AccountParameters params = new AccountParameters();
		params.setPassword(password);
		params.setPasswordNeverExpires(false);
		params.setUserMustChangePassword(false);
		updatePassword(person, params);

	}

	public void updatePassword(Person person, AccountParameters accountParameters) throws ARCASecurityException,
			ARCASystemException, ARCADirectoryException {

		// The temporary password has to be written before the final-password step, because that
		// step binds as the person with it. If a later step throws, the entry keeps whatever the
		// earlier steps wrote.
		String tempPassword = updatePasswordAdminDoTempPassword(person);

		updatePasswordAdminDoDeleteAttributes(person);

		updatePasswordAdminDoFinalPassword(person, accountParameters.getPassword(), tempPassword);

		updatePasswordAdminDoFinalUpdate(person, accountParameters);

	}

	/**
	 * Changes the session user's own password, writing to userSession.getUser() rather than to
	 * another person.
	 */
	public void updatePassword(String password) throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		try {
			LDAPModificationSet modificationSet = new LDAPModificationSet();

			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(passwordAttributeName.toString(), password));

			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
				userSession.getUser().getDN()));
			modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
				.toString(), dateFormat.format(new Date())));

			personDAO.updatePerson(userSession.getUser(), modificationSet, userSession);

			ARCALogService.info(this.getClass().getName() + ".updatePassword() - User : " + userSession.getUser().getDN()
				+ " - Mot de passe mis à jour");

			// Runs only after the write succeeds, so the session's stored password stays equal to
			// the one in the directory.
			userSession.getAuthenticationInfo().setPassword(password);

		} catch (ARCAObjectConstraintViolationException exc) {
			ARCALogService.warning(this.getClass().getName() + ".updatePassword() - Violation de contraintes");
			throw new ARCAPasswordConstraintViolationException(userSession.getUser().getARCAIdentifier());
		}

	}


	/**
	 * Copies the written values into the in-memory Person; an attribute written without value is
	 * removed from it.
	 */
	private void updatePersonAttributes(Person person, LDAPModificationSet modificationSet) {
		for (int i = 0; i < modificationSet.size(); i++) {
			LDAPAttribute attribute = modificationSet.elementAt(i).getAttribute();
			if (attribute.size() == 0)
				person.removeAttribute(attribute);
			else
				person.setAttribute(attribute);
		}
	}

	/**
	 * Holds only the password REPLACE, with no stamp; the callers that need a stamp send it in a
	 * separate write.
	 */
	private LDAPModificationSet buildLDAPModificationSetPasswordUpdate(String password) {
		LDAPModificationSet modificationSet = new LDAPModificationSet();
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(passwordAttributeName.toString(), password));
		return modificationSet;
	}

	private void resetPasswordAdminDoSetPassword(Person person, String password) throws ARCASecurityException,
			ARCASystemException, ARCADirectoryException {

		LDAPModificationSet modificationSet = buildLDAPModificationSetPasswordUpdate(password);
		personDAO.updatePerson(person, modificationSet, userSession);

	}

	private void resetPasswordAdminDoUpdateAttributes(Person person) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {
		// Waits before the reset's second write, as the administrative update steps also do.
		updatePasswordAdminDoPause();
		LDAPModificationSet modificationSet = new LDAPModificationSet();

		if (!updatePasswordAdminDeleteAttributeNameSet.isEmpty()) {
			Iterator it = updatePasswordAdminDeleteAttributeNameSet.iterator();
			while (it.hasNext()) {
				modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(((ARCAAttributeName) it.next()).toString()));
			}
		}

		// new Date(0) is the epoch instant, far in the past, and formatDate turns it into the
		// stored password expiration value.
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(passwordExpirationDateAttributeName.toString(),
			formatDate(new Date(0))));

		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		personDAO.updatePerson(person, modificationSet, userSession);

	}


	private void updatePasswordAdminDoDeleteAttributes(Person person) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {

		// With an empty set this step does nothing, and it skips the pause as well.
		if (!updatePasswordAdminDeleteAttributeNameSet.isEmpty()) {

			updatePasswordAdminDoPause();

			LDAPModificationSet modificationSet = new LDAPModificationSet();

			Iterator it = updatePasswordAdminDeleteAttributeNameSet.iterator();
			while (it.hasNext()) {
				modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(((ARCAAttributeName) it.next()).toString()));
			}

			personDAO.updatePerson(person, modificationSet, userSession);

		}

	}

	private void updatePasswordAdminDoFinalPassword(Person person, String password, String tempPassword)
			throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		updatePasswordAdminDoPause();

		LDAPConnection ld = null;
		try {

			// The pooled connection is bound as the person with the temporary password, so the
			// final password is written under the person's own identity rather than the caller's
			// session.
			ld = mgr.getLDAPConnectionFromDefaultPool();
			personDAO.bindLDAPConnection(ld, person.getARCAIdentifier(), tempPassword);

			LDAPModificationSet modificationSet = buildLDAPModificationSetPasswordUpdate(password);
			personDAO.updatePerson(person, modificationSet, ld);

		} catch (ARCAObjectConstraintViolationException exc) {
			// Only constraint violations are translated; other exceptions pass through. Once a
			// connection has been obtained, the finally block returns it to the pool in every
			// case.
			throw new ARCAPasswordConstraintViolationException(person.getARCAIdentifier());
		} finally {
			if (ld != null) {
				mgr.freeLDAPConnectionFromDefaultPool(ld);
			}
		}

	}

	private void updatePasswordAdminDoFinalUpdate(Person person, AccountParameters accountParameters)
			throws ARCASecurityException, ARCASystemException, ARCADirectoryException {

		LDAPModificationSet modificationSet = new LDAPModificationSet();

		// The never-expires value is written only when requested; otherwise the password
		// expiration attribute is not touched in this step.
		if (accountParameters != null && accountParameters.getPasswordNeverExpires()) {
			modificationSet
				.add(LDAPModification.REPLACE, new LDAPAttribute(passwordExpirationDateAttributeName.toString(),
					passwordNeverExpiresDate));
		}

		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFIERSDN.toString(),
			userSession.getUser().getDN()));
		modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(ARCAAttributeName.ATT_RENMODIFICATIONTIME
			.toString(), dateFormat.format(new Date())));

		// The pause falls after the set is built and just before the write.
		updatePasswordAdminDoPause();

		personDAO.updatePerson(person, modificationSet, userSession);

	}

	private void updatePasswordAdminDoPause() {
		try {
			// If the thread is interrupted, the exception is logged and the method returns, so the
			// sequence goes on without the full wait.
			Thread.sleep(updatePasswordAdminWaitMS);
		} catch (InterruptedException exc) {
			ARCALogService.warning(this.getClass().getName() + ".updatePasswordAdminDoPause() - InterruptedException : "
				+ exc);
		}
	}

	private String updatePasswordAdminDoTempPassword(Person person) throws ARCASecurityException, ARCASystemException,
			ARCADirectoryException {
		// A random string from ARCAUtil.buildRandomString(20) is written through the caller's
		// session and returned, so the final-password step can bind with it.
		String tempPassword = ARCAUtil.buildRandomString(20);
		LDAPModificationSet modificationSet = buildLDAPModificationSetPasswordUpdate(tempPassword);
		personDAO.updatePerson(person, modificationSet, userSession);
		return tempPassword;
	}


}

package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.AccountParameters;
import com.pelderio.arca.Person;

import java.util.Date;

/**
 * UserAccountControl related updates
 */
public interface AccountManager {
	/**
	 * Delete the account expiration date
	 * 
	 * @param person the Person whose account expiration date is to be removed
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void removeAccountExpirationDate(Person person) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Delete the password expiration date
	 * 
	 * @param person the Person whose password expiration date is to be removed
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void removePasswordExpirationDate(Person person) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Sets the "must change password next logon" flag and changes the password
	 * 
	 * @param person the Person whose password is to be reset
	 * @param password the new password
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void resetPassword(Person person, String password) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Suspend a user's account
	 * 
	 * @param person the Person whose account is to be suspended
	 * @param reason a reason string, may be null
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void suspendAccount(Person person, String reason) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Removes a suspension on a user's account
	 * 
	 * @param person the Person whose account is to be unsuspended
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void unsuspendAccount(Person person) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Update the account expiration date
	 * 
	 * @param person the Person whose account expiration date is to be updated
	 * @param expirationDate the new account expiration date
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void updateAccountExpirationDate(Person person, Date expirationDate) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Updates the password
	 * 
	 * @param person the Person whose password is to be updated
	 * @param password the new password
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void updatePassword(Person person, String password) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Updates the password and other password parameters
	 * 
	 * @param person the Person whose password is to be updated
	 * @param params the new password and other password parameters
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void updatePassword(Person person, AccountParameters params) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Updates the current user's password
	 * 
	 * @param password the new password
	 * @throws ARCADirectoryException this is not an AD user
	 * @throws ARCASystemException
	 */
	void updatePassword(String password) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;
}

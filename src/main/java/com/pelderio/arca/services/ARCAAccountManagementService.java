/*
 * Extends the basic service contract with one accessor that supplies an AccountManager.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.interfaces.AccountManager;


public interface ARCAAccountManagementService extends ARCABasicService
{
	AccountManager	getAccountManager()	throws ARCASystemException;
}

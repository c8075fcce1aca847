/*
 * Basic service contract plus one accessor for an ApplicationUserContextManager, declared without
 * checked exceptions.
 */
package com.pelderio.arca.services;

import com.pelderio.arca.interfaces.ApplicationUserContextManager;


public interface ARCAApplicationUserContextManagerService extends ARCABasicService
{
	ApplicationUserContextManager	getApplicationUserContextManager();
}

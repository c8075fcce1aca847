package com.pelderio.arca;

import com.pelderio.arca.internal.ConnectionPoolInfo;
import com.pelderio.arca.internal.SystemManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

/**
** <QL>Parallèlisation des accès à un annuaire LDAP.</QL>
** <P>
** L'ensemble des connexions établies à un serveur Racine est géré dans un pool et consommé à la demande.
** </P>
*/
class ConnectionManager
{ //
  // Constantes
  //
  private static Hashtable CMtable = new Hashtable();

  //
  // Donnés membres
  //
  private int poolWaitMS;
  /**
   * Null means the pool works anonymously; doConnect and doBind both branch on this field.
   */
  private ARCAIdentifier authId;
  private String authPassword;
  private String serverListString;
  private String[] serverListArray;
  private int timeLimitMS;
  private int connectionTimeoutMS;
  /**
   * On release, a connection to any server other than serverListArray[0] is closed once it has
   * been open longer than this.
   */
  private long alternativeConnectionDurationMS;
  /**
   * The size is fixed at construction. The list also serves as the monitor that freeLDAPConnection
   * notifies and getLDAPConnection waits on.
   */
  private List connectionList;

  /**
  ** Object connection.
  ** A considérer comme un enregistrement
  */
  private static class ARCAConnection
  { //
    // Données membres
    //
    private boolean available = true;
    /**
     * Set only when a connect succeeds; getConnectionDuration ignores it while the connection is
     * down.
     */
    private long connectionTime;
    private LDAPConnection ld = new LDAPConnection();
    /**
     * Null while the entry is available and set by setInUse. getLDAPConnectionFromPool reads it
     * only for entries that are not available.
     */
    private Date reservationDate;

    //
    // Constructeurs
    //
    public ARCAConnection()
    {
    }

    //
    // Accesseurs
    //
    public long getConnectionDuration()
    {
      // A dropped connection reports 0, so it never counts as an old failover connection.
      return (! ld.isConnected() ? 0 : System.currentTimeMillis() - connectionTime);
    }

    public long getConnectionTime()
    {
      return connectionTime;
    }

    public LDAPConnection getLDAPConnection()
    {
      return ld;
    }

    public Date getReservationDate()
    {
      return reservationDate;
    }

    //
    // Méthodes
    //
    public boolean isAvailable()
    {
      return available;
    }

    public void setAvailable()
    {
      available = true;
      reservationDate = null;
    }

    public void setConnected()
    {
      connectionTime = System.currentTimeMillis();
    }

    public void setInUse()
    {
      available = false;
      reservationDate = new Date();
    }
  }

  /**
  ** Renvoyer le ConnectionManager associé aux paramètres.
  ** <BR/>&nbsp;
  ** @param systemManager gestionnaire des parmaètres système ARCA
  ** @param connectionPoolInfo information sur le pool de connexions ARCA
  */
  public static synchronized ConnectionManager getConnectionManager(SystemManager systemManager, ConnectionPoolInfo connectionPoolInfo)
  {
    // Without credentials the key is the server list alone, and the pool binds anonymously.
    return getConnectionManager(systemManager, connectionPoolInfo, null, null);
  }

  /**
  ** Renvoyer le ConnectionManager associé aux paramètres.
  ** <BR/>&nbsp;
  ** @param systemManager gestionnaire des parmaètres système ARCA
  ** @param connectionPoolInfo information sur le pool de connexions ARCA
  ** @param authId identifiant absolu ARCA
  ** @param authPassword mot de passe (clair)
  */
  public static synchronized ConnectionManager getConnectionManager
      (SystemManager systemManager, ConnectionPoolInfo connectionPoolInfo, ARCAIdentifier authId, String authPassword)
  { // Contrôler si un ConnectionManager existe pour cet ID
    // Managers are shared per server list and credentials. connectionPoolInfo is not part of the
    // key, so once a manager exists, the pool size and wait of later calls are ignored.
    String cmId = buildConnectionManagerId(systemManager, authId, authPassword);
    ConnectionManager cm = (ConnectionManager) CMtable.get(cmId);
    if (cm != null) return cm;

    // Pas trouvé. Construire une ConnectionManager de cet ID et le mettre en cache
    cm = new ConnectionManager(systemManager, connectionPoolInfo, authId, authPassword);
    // Nothing in this class removes entries from CMtable, not even destroy().
    CMtable.put(cmId, cm);
    return cm;
  }

  /**
  ** Construire l'id du ConnectionManager à partir des paramètres d'entrée.
  */
  private static String buildConnectionManagerId (SystemManager systemManager, ARCAIdentifier authId, String authPassword)
  { // Exemple id: "annuaire.example:389 cn=monapplication:monmotdepasse"
    StringBuffer sb = new StringBuffer();
    // Host and DN are lowercased but the password is not. "Host:389" and "host:389" share a
    // manager, while passwords differing only in case do not.
    sb.append(systemManager.getServerListString().toLowerCase());
    // The key carries credentials only when both id and password are given.
    if ((authId != null) && (authPassword != null))
    { sb.append(' ');
      sb.append(authId.toString().toLowerCase());
      sb.append(':');
      sb.append(authPassword);
    }
    // The trim removes surrounding blanks of the server list, which is the whole key for anonymous
    // pools.
    return (sb.toString().trim());
  }

  /**
  ** Constructeur.
  ** <BR/>&nbsp;
  ** @param systemManager gestionnaire des parmaètres système ARCA
  ** @param connectionPoolInfo information sur le pool de connexions ARCA
  ** @param authId identifiant absolu ARCA
  ** @param authPassword mot de passe (clair)
  */
  private ConnectionManager
      (SystemManager systemManager, ConnectionPoolInfo connectionPoolInfo, ARCAIdentifier authId, String authPassword)
  { // Utiliser les paramètres d'accès
    // These settings are read once. Later changes through the system manager do not reach an
    // existing manager.
    serverListString = systemManager.getServerListString();
    serverListArray = systemManager.getServerListArray();
    connectionTimeoutMS = systemManager.getConnectionTimeoutMS();
    timeLimitMS = systemManager.getTimeLimitMS();
    alternativeConnectionDurationMS = systemManager.getAlternativeConnectionDurationMS();
    poolWaitMS = connectionPoolInfo.getPoolWaitMS();
    this.authId = authId;
    this.authPassword = authPassword;

    // Créer le pool LDAPConnection
    connectionList = new ArrayList(connectionPoolInfo.getPoolSize());
    // Entries are created unconnected. Each one connects on first reservation in
    // getLDAPConnectionFromPool.
    for (int i = 0; i < connectionPoolInfo.getPoolSize(); i++)
    { // Créer l'objet ARCAConnection
      ARCAConnection arcaConnection = new ARCAConnection();

      // Créer l'objet LDAPConnection associé et le configurer
      try
      { LDAPConnection ld = arcaConnection.getLDAPConnection();
        // The same value also limits how long an entry may stay reserved without being connected.
        ld.setConnectTimeout(connectionTimeoutMS);
        // In this SDK a batch size of 0 makes searches block until all results have arrived.
        ld.setOption(LDAPConnection.BATCHSIZE, new Integer(0));
        ld.setOption(LDAPConnection.REFERRALS, Boolean.TRUE);
        ld.setOption(LDAPConnection.SIZELIMIT, new Integer(systemManager.getSizeLimit()));
        // The client limit is the server limit plus 2000 ms (for example 10000 ms gives 12000 ms),
        // so the server normally reports the limit first.
        ld.setOption(LDAPConnection.TIMELIMIT, new Integer(systemManager.getTimeLimitMS() + 2000)); // Plus 2 sec ?
        ld.setOption(LDAPConnection.SERVER_TIMELIMIT, new Integer(systemManager.getTimeLimitMS() / 1000));
        // Only named pools get a rebind handler, so referrals are followed with the pool's own
        // credentials.
        if (authId != null)
          ld.setOption(LDAPConnection.REFERRALS_REBIND_PROC, new ARCARebind(authId, authPassword));
      }
      catch (LDAPException exc)
      { ARCALogService.alert(new StringBuffer().append("[ConnectionManager] LDAPException {").append(exc.getLDAPResultCode())
            .append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
      }
      // The entry is added even when setting an option failed, so the pool always holds
      // getPoolSize() entries.
      connectionList.add(arcaConnection);
    }
  }

  /**
  ** Détruire l'instance. Libérer les agents.
  */
  public synchronized void destroy()
  { for (int i = 0; i < connectionList.size(); i++)
    { LDAPConnection ld = ((ARCAConnection) connectionList.get(i)).getLDAPConnection();
      // Entries that were never connected are only logged.
      if (ld.isConnected())
      { try
        { if (authId != null) // Connexion nommée
          { ARCALogService.notice(new StringBuffer().append("[ConnectionManager] BindDN '").append(authId)
                  .append("' - Connection #").append(i).append(" established to ").append(ld.getHost())
                  .append(":").append(ld.getPort()).toString());
          }
          else // Connexion anonyme
          { ARCALogService.notice(new StringBuffer().append("[ConnectionManager] Anonynous - Connection #")
                .append(i).append(" established to ").append(ld.getHost())
                .append(":").append(ld.getPort()).toString());
          }
          ld.disconnect();
          if (authId != null) // Connexion nommée
          { ARCALogService.notice(new StringBuffer().append("[ConnectionManager] BindDN '").append(authId)
                  .append("' - Connection #").append(i).append(" disconnected").toString());
          }
          else // Connexion anonyme
          { ARCALogService.notice(new StringBuffer().append("[ConnectionManager] Anonynous - Connection #")
                .append(i).append(" disconnected").toString());
          }
        }
        catch (LDAPException exc)
        { if (authId != null)
          { ARCALogService.warning(new StringBuffer().append("[ConnectionManager] BindDN '").append(authId)
                .append("' - Connection #").append(i).append("] - LDAPException while disconnecting {")
                .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
          }
          else
          { ARCALogService.warning(new StringBuffer().append("[ConnectionManager] Anonynous - Connection #")
                .append(i).append("] - LDAPException while disconnecting {")
                .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
          }
        }
      }
      else
      { if (authId != null)
          ARCALogService.notice(new StringBuffer().append("[ConnectionManager] BindDN '").append(authId)
              .append("' - Connection #").append(i).append(" not established").toString());
        else
          ARCALogService.notice(new StringBuffer().append("[ConnectionManager] Anonynous - Connection #")
              .append(i).append(" not established").toString());
      }
    }
  }

  /**
  ** Faire rentrer une connection LDAPConnection avec le pool.
  */
  public synchronized void freeLDAPConnection(LDAPConnection ld)
  { // Retrouver l'ARCAConnection associé à cet objet LDAPConnection
    // The lookup is by reference, so only objects handed out by this pool are found.
    int idx = findLDAPConnection(ld);
    // A connection that does not belong to this pool is closed rather than adopted.
    if (idx == -1) // Connection pas trouvé dans le pool
    { // Déconnecter quand même
      ARCALogService.notice("[ConnectionManager] Connection not found - Disconnecting...");
      try
      { if (ld.isConnected())
          ld.disconnect();
      }
      catch (LDAPException exc)
      { ARCALogService.warning(new StringBuffer().append("[ConnectionManager] LDAPException while disconnecting {")
            .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
      }
    }
    else // LDAPConnection trouvé dans le pool
    { ARCAConnection arcaConnection = (ARCAConnection) connectionList.get(idx);

      // A connection that is already down is still returned to the pool; its next reservation
      // reconnects it.
      if (ld.isConnected())
      { // Si connecté, est-ce connecté au serveur Racine
        StringBuffer sb = new StringBuffer();
        sb.append(ld.getHost());
        sb.append(':');
        sb.append(ld.getPort());
        String serverHostPort = sb.toString();

        // The primary is the first entry of serverListArray, compared as the exact text host:port.
        if (! serverHostPort.equals(serverListArray[0]))
        { // Connexion à un autre serveur Racine (ou allias)
          // With, for example, 600000 ms configured, a failover connection open for more than 10
          // minutes is closed on release. Its next use reconnects through the full server list.
          if (arcaConnection.getConnectionDuration() > alternativeConnectionDurationMS)
          { // Connexion de secours établie depuis trop longtemps. Déconnecter
            ARCALogService.notice(new StringBuffer().append("[ConnectionManager] Connection #").append(idx)
                .append(" established to a failover server (").append(serverHostPort).append(") - Disconnecting...").toString());
            try
            { ld.disconnect();
            }
            catch (LDAPException exc)
            { ARCALogService.warning(new StringBuffer().append("[ConnectionManager] LDAPException while disconnecting {")
                  .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
            }
          }
        }
      }

      // Restaurer l'état
      arcaConnection.setAvailable();
      // notify requires holding the monitor of connectionList, otherwise it throws
      // IllegalMonitorStateException. It wakes at most one waiting caller.
      synchronized(connectionList)
      { connectionList.notify(); // Par sécurité le object doit être "synchronized"
      }
    }
  }

  /**
  ** Récupérer une connection LDAPConnection disponible.
  ** <BR/>Cette méthode attend la disponibilité d'un agent si le pool ne dispose pas d'une agent libre.
  ** Dans ce cas la taille du pool doit être augmenté...
  */
  public LDAPConnection getLDAPConnection()
      throws ARCASystemException
  { // Essayer de prendre une connection libre
    // This method is not synchronized, so the wait below does not hold the manager lock that
    // freeLDAPConnection needs.
    LDAPConnection ld = null;
    ld = getLDAPConnectionFromPool();
    if (ld != null)
      return ld;

    // Pas d'agent disponible. Attendre la disponibilité
    ARCALogService.warning(new StringBuffer().append("[ConnectionManager] - No LDAP connection available - Waiting ").append(poolWaitMS).append(" ms").toString());
    // There is only one wait and one retry. If another caller takes the freed connection first, or
    // the notify came before the wait, this call fails after up to poolWaitMS.
    try
    { synchronized(connectionList)
      { connectionList.wait(poolWaitMS);
      }
    }
    catch (InterruptedException exc)
    { ARCALogService.alert("[ConnectionManager] - InterruptedException while waiting available connection");
      // An interrupt ends the wait at once and is reported as an internal error.
      throw new ARCAInternalException(getClass().getName(), "getLDAPConnection()", exc);
    }

    // Réessayer de prendre une connection libre
    ld = getLDAPConnectionFromPool();
    if (ld != null)
      return ld;

    // Toujours pas d'agent disponible. Echec de l'opération
    ARCALogService.alert("[ConnectionManager] - No LDAP connection available - Time expired");
    throw new ARCAConnectionLimitExceededException("No LDAP connection available");
  }

  /**
  ** Rebinder.
  */
  private void doBind(LDAPConnection ld)
      throws ARCASystemException
  { // Bind identifié ?
    long beginTime = System.currentTimeMillis();
    try
    { // Contrôler le mode de connexion utilisé
      // A null DN means the connection is currently bound anonymously.
      String ldAuthDN = ld.getAuthenticationDN();
      if (authId == null)
      { // Connexion anonyme. Vérifier
        // An anonymous pool that finds a DN-bound connection rebinds it anonymously with LDAP v3.
        if (ldAuthDN != null) // Connexion nominative ?!!
        { ld.bind(3, null, null);
          ARCAAuditService.auditRequestBind(getClass().getName() + ".doBind()", null, beginTime);
        }
      }
      else if (ldAuthDN == null)
      { // Connexion anonyme alors qu'il faut une connexion nominative
        ld.bind(3, authId.toString(), authPassword);
        ARCAAuditService.auditRequestBind(getClass().getName() + ".doBind()", authId, beginTime);
      }
      else
      { // Connexion nominative. Vérifier si la bonne
        ARCAIdentifier ldAuthId = new ARCAIdentifier(ldAuthDN);
        // The DNs are compared as ARCAIdentifier objects rather than as raw strings.
        if (! authId.equals(ldAuthId)) // Pas la bonne connexion. Rebinder
        { ld.bind(3, authId.toString(), authPassword);
          ARCAAuditService.auditRequestBind(getClass().getName() + ".doBind()", authId, beginTime);
        }
      }
    }
    catch (LDAPException exc)
    { ARCAAuditService.auditRequestBind(getClass().getName() + ".doBind()", authId, exc, beginTime);
      ARCALogService.alert(new StringBuffer().append("[ConnectionManager] LDAPException while binding {")
          .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
      // Timeouts and unavailability get dedicated exceptions; every other result code becomes an
      // internal error.
      switch (exc.getLDAPResultCode())
      { case LDAPException.TIME_LIMIT_EXCEEDED :
        case LDAPException.LDAP_TIMEOUT :
          throw new ARCATimeLimitExceededException(timeLimitMS);

        case LDAPException.BUSY :
        case LDAPException.UNAVAILABLE :
        case LDAPException.SERVER_DOWN :
          throw new ARCADirectoryUnavailableException();

        default :
          throw new ARCAInternalException(getClass().getName(), "doBind(LDAPConnection)", exc);
      }
    }
  }

  /**
  ** Connecter et binder si nécessaire.
  */
  private void doConnect(LDAPConnection ld)
      throws ARCASystemException
  { // Bind nommé ou anonyme ?
    long beginTime = System.currentTimeMillis();
    try
    { if (authId == null) // Connexion anonyme
      { ld.connect(3, serverListString, 389, null, null);
        ARCAAuditService.auditRequestBind(getClass().getName() + ".doConnect()", null, beginTime);
      }
      else
      { ld.connect(3, serverListString, 389, authId.toString(), authPassword);
        ARCAAuditService.auditRequestBind(getClass().getName() + ".doConnect()", authId, beginTime);
      }
    }
    catch (LDAPException exc)
    { if (authId == null)
        ARCAAuditService.auditRequestBind(getClass().getName() + ".doConnect()", null, exc, beginTime);
      else
        ARCAAuditService.auditRequestBind(getClass().getName() + ".doConnect()", authId, exc, beginTime);
      switch (exc.getLDAPResultCode())
      { case LDAPException.TIME_LIMIT_EXCEEDED :
        case LDAPException.LDAP_TIMEOUT :
          ARCALogService.alert(new StringBuffer().append("[ConnectionManager] Server(s) '")
              .append(serverListString).append("' - Connection timeout").toString());
          throw new ARCATimeLimitExceededException(timeLimitMS);

        case LDAPException.CONNECT_ERROR :
          ARCALogService.alert(new StringBuffer().append("[ConnectionManager] Server(s) '")
              .append(serverListString).append("' - Connection error").toString());
          throw new ARCAConnectionFailedException();

        case LDAPException.BUSY :
        case LDAPException.UNAVAILABLE :
        case LDAPException.SERVER_DOWN :
          ARCALogService.alert(new StringBuffer().append("[ConnectionManager] Server(s) '")
              .append(serverListString).append("' - Server unavailable").toString());
          throw new ARCADirectoryUnavailableException();

        // The message names the bind DN but never the password.
        case LDAPException.INVALID_CREDENTIALS :
          ARCALogService.alert(new StringBuffer().append("[ConnectionManager] BinDN '").append(authId)
              .append("' - Invalid password").toString());
          throw new ARCAInternalException(getClass().getName(), "doConnect()", exc,
            "AuthId: " + authId);

        default :
        { ARCALogService.alert(new StringBuffer().append("[ConnectionManager] LDAPException while connecting {")
              .append(exc.getLDAPResultCode()).append(", ").append(exc.getLDAPErrorMessage()).append("}").toString());
          throw new ARCAInternalException(getClass().getName(), "doConnect()", exc);
        }
      }
    }
  }

  /**
  ** Retrouver une connection LDAPConnection dans le pool des agents.
  ** <BR>&nbsp;
  ** @param ld Connection LDAP
  ** @return index de la connection dans le pool
  */
  private int findLDAPConnection(LDAPConnection ld)
  { // Parcourir le pool à la recherche de l'object
    // Callers hold the manager lock, so the list cannot change during the scan.
    for (int i = 0; i < connectionList.size(); i++)
    { if (((ARCAConnection) connectionList.get(i)).getLDAPConnection() == ld)
        return i; // Trouvé
    }
    return -1; // Pas trouvé
  }

  /**
  ** Récupérer une connection LDAPConnection disponible.
  */
  private synchronized LDAPConnection getLDAPConnectionFromPool()
      throws ARCASystemException
  { // Parcourir de pool à la recherche d'une connection disponible
    for (int i = 0; i < connectionList.size(); i++)
    { ARCAConnection arcaConnection = (ARCAConnection) connectionList.get(i);
      LDAPConnection ld = arcaConnection.getLDAPConnection();

      // A reservation whose connection was never established is reclaimed after connectionTimeoutMS.
      // For example, with 5000 ms, an entry reserved at time t becomes available again after
      // t + 5000. A connection handed out stays its caller's until freed, even if its link drops.
      if ((! arcaConnection.isAvailable()) && (arcaConnection.getConnectionTime() == 0))
      { if (System.currentTimeMillis() > (arcaConnection.getReservationDate().getTime() + connectionTimeoutMS)) // Reservation dépassée. Libérer
        { if (authId == null)
            ARCALogService.warning(new StringBuffer().append("[ConnectionManager] Anonymous connection #")
              .append(i).append(" reserved since ").append(arcaConnection.getReservationDate())
              .append(" but not established").toString());
          else
            ARCALogService.warning(new StringBuffer().append("[ConnectionManager] Bound (").append(authId)
              .append(") connection #").append(i).append(" reserved since ")
              .append(arcaConnection.getReservationDate()).append(" but not established").toString());
          arcaConnection.setAvailable();
        }
      }

      if (arcaConnection.isAvailable())
      { if (! ld.isConnected())
        { ARCALogService.info(new StringBuffer().append("[ConnectionManager] Connection #").append(i)
              .append(" - Connecting...").toString());
          // If the connect throws, the entry stays available and unreserved. The exception
          // propagates without trying later entries.
          doConnect(ld); // Connecter et binder
          arcaConnection.setConnected();
          ARCALogService.info(new StringBuffer().append("[ConnectionManager] Connection #").append(i)
              .append(" - Connection established to ").append(ld.getHost()).append(":")
              .append(ld.getPort()).toString());

        }
        else
        { doBind(ld); // Rebinder si nécessaire
        }
        // The entry is reserved only after connect or bind succeeded, and it is handed out
        // reserved.
        arcaConnection.setInUse(); // Réserver
        return ld;
      }
    }

    // Aucune consommation faite
    if (authId == null)
      ARCALogService.warning("[ConnectionManager] Anonymous");
    else
      ARCALogService.warning(new StringBuffer().append("[ConnectionManager] Bound (").append(authId).append(")").toString());
    for (int i = 0; i < connectionList.size(); i++)
    { ARCAConnection arcaConnection = (ARCAConnection) connectionList.get(i);
      LDAPConnection ld = arcaConnection.getLDAPConnection();
      StringBuffer sb = new StringBuffer();
      sb.append("[ConnectionManager] Connection #");
      sb.append(i);
      sb.append(" Available=");
      sb.append(arcaConnection.isAvailable());
      if (! arcaConnection.isAvailable())
      { sb.append(" - ReservationDate=");
        sb.append(arcaConnection.getReservationDate());
      }
      sb.append(" - Connected=").append(ld.isConnected());
      if (ld.isConnected())
      { sb.append(" - ConnectionDuration=");
        sb.append(arcaConnection.getConnectionDuration());
        sb.append(" ms");
      }
      sb.append(" - BindDN=");
      sb.append(ld.getAuthenticationDN());
      sb.append(" - Authenticated=");
      sb.append(ld.isAuthenticated());
      ARCALogService.warning(sb.toString());
    }
    // Null tells getLDAPConnection to wait and retry.
    return null;
  }
}

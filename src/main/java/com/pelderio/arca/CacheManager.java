/*
 * Builds, from one context's configuration, the caches that context uses and hands them out to
 * callers. The constructor decides once which caches exist: the application, groups-set, person
 * and user-session caches are created only when the context configuration has a matching section,
 * and are otherwise left null, which the use* methods then report as false. Context sizes and
 * timeouts below the system minimums are raised to those minimums with a warning, and attribute
 * lists have two reserved names removed. The referential-unit cache always gets settings, from
 * system defaults possibly overridden by the context, but is only built on the first
 * getReferentialUnitCache call.
 */
package com.pelderio.arca;

import com.pelderio.arca.config.ARCACtxCachePersonCfg;
import com.pelderio.arca.config.ARCACtxCacheReferentialUnitCfg;
import com.pelderio.arca.config.ARCACtxCacheUserSessionCfg;
import com.pelderio.arca.config.ARCACtxCfg;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.cache.Cache;
import com.pelderio.arca.internal.cache.SizeLimitedFIFOCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Every field except referentialUnitCache is assigned only in the constructor;
 * referentialUnitCache is assigned in its getter.
 */
class CacheManager {

   
   //-----------------------------------------------------------------
   //-- CLASS ATTRIBUTE(S)
   //-----------------------------------------------------------------
   private static ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");     
   /**
    * Together with the "*" name on the line above, this name is stripped from the person and
    * user-session attribute sets, matched through ARCAAttributeName equality as HashSet.remove
    * requires.
    */
   private static ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE        = new ARCAAttributeName("1.1");
   
   
   //-----------------------------------------------------------------
   //-- INSTANCE ATTRIBUTE(S)
   //-----------------------------------------------------------------
   private ApplicationCache applicationCache;
   /**
    * Like applicationCache, null when the context has no groups-set section; logStats and
    * useGroupsSetCache test for that null.
    */
   private GroupsSetCache   groupsSetCache;
   
   /**
    * Null unless the context configuration has a person section; getPersonCache then returns null
    * and usePersonCache reports false.
    */
   private Cache personCache;
   /**
    * Attribute names kept for cached persons: the context's set minus the two reserved names, or
    * null when there is no person section.
    */
   private ARCAAttributeName[] personCacheAttributeArray;   
   /**
    * Keeps the int default 0 when the context gives a size of zero or less, because no branch
    * assigns it then; a positive size below the system minimum becomes that minimum.
    */
   private int personCacheSize;
   /**
    * Same rule as personCacheSize: 0 unless the context gives a positive timeout, which is raised
    * to the system minimum if lower.
    */
   private int personCacheTimeoutMS;
   
   /**
    * Not created by the constructor; getReferentialUnitCache builds it on first call from the two
    * settings below.
    */
   private Cache referentialUnitCache;
   /**
    * Starts at the system default and is replaced only by a positive context size, raised to the
    * system minimum if needed.
    */
   private int referentialUnitCacheSize;
   private int referentialUnitCacheTimeoutMS;
      
   /**
    * Null unless the context configuration has a user-session section, in which case
    * useUserSessionCache reports false.
    */
   private Cache userSessionCache;
   /**
    * Built like personCacheAttributeArray, from the user-session section's attribute set.
    */
   private ARCAAttributeName[] userSessionCacheAttributeArray;
   /**
    * Like personCacheSize, stays 0 unless the context gives a positive size.
    */
   private int userSessionCacheSize;
   private int userSessionCacheTimeoutMS;
   
   
   //-----------------------------------------------------------------
   //-- CONSTRUCTOR(S)
   //-----------------------------------------------------------------
   public CacheManager(ARCAContextManager mgr, ARCAGenConfig generalConfig, ARCACtxCfg ctxConfig) throws ARCASystemException {
      
      /* APPLICATION CACHE */
      if (ctxConfig.hasCacheConfig() && ctxConfig.getCacheConfig().hasCacheApplicationConfig()) {
         // The application cache takes the whole application section and does its own setup; this
         // class only decides whether it exists.
         this.applicationCache = new ApplicationCache(mgr, generalConfig, ctxConfig.getCacheConfig().getCacheApplicationConfig());
      }
      else {
         this.applicationCache = null;
      }    
      
      /* GroupsSet CACHE */
      if (ctxConfig.hasCacheConfig() && ctxConfig.getCacheConfig().hasCacheGroupsSetConfig()) {
         this.groupsSetCache = new GroupsSetCache(mgr, generalConfig, ctxConfig.getCacheConfig().getCacheGroupsSetConfig());
      }
      else {
         this.groupsSetCache = null;
      } 

      
      /* PERSON CACHE */      
      if (ctxConfig.hasCacheConfig() && ctxConfig.getCacheConfig().hasCachePersonConfig()) {
        
         /* Size */          
         ARCACtxCachePersonCfg cachePersonConfig = ctxConfig.getCacheConfig().getCachePersonConfig();
         // Only a positive size overrides; 0 or a negative value skips this block and leaves the
         // field at 0. Example: configured 20 against a system minimum of 50 logs a warning and
         // stores 50, while configured 80 stores 80.
         if (cachePersonConfig.getSize() > 0) {
            int minSize = generalConfig.getSystemConfig().getCacheConfig().getPersonCacheConfig().getMinSize();
            if (cachePersonConfig.getSize() < minSize) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - PersonCache - Size illégal : " + cachePersonConfig.getSize()
                                      + " - Valeur minimale : " + minSize
                                      + " - Paramètre ajusté à la valeur minimale");
               this.personCacheSize = minSize;
            }
            else {
               this.personCacheSize = cachePersonConfig.getSize();
            }
         }
         
         /* Timeout */
         if (cachePersonConfig.getTimeoutMS() > 0) {
            // Same rule as the size: a configured 500 ms against a 1000 ms minimum is raised to
            // 1000 ms with a warning; 0 or less skips the block.
            int minTimeout = generalConfig.getSystemConfig().getCacheConfig().getPersonCacheConfig().getMinEntryTimeoutMS();
            if (cachePersonConfig.getTimeoutMS() < minTimeout) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - PersonCache - Timeout illégal : " + cachePersonConfig.getTimeoutMS()
                                      + " ms - Valeur minimale : " + minTimeout
                                      + " ms - Paramètre ajusté à la valeur minimale");
               this.personCacheTimeoutMS = minTimeout;
            }
            else {
               this.personCacheTimeoutMS = cachePersonConfig.getTimeoutMS();
            }
         }
         
         /* Attributes */
         Set personCacheAttributeSet = new HashSet(cachePersonConfig.getAttributeSet());
         // Works on a copy of the configured set, so stripping reserved names leaves the
         // configuration object untouched; remove returns true only if the name was present, which
         // is what triggers the warning.
         if (personCacheAttributeSet.remove(ATTRIBUTE_ALL_USER_ATTRIBUTES)) {
            ARCALogService.warning(this.getClass().getName()
                                   + ".CacheManager() - PersonCache - Attribut illégal : " + ATTRIBUTE_ALL_USER_ATTRIBUTES+ " - Attribut supprimé");
         }
         if (personCacheAttributeSet.remove(ATTRIBUTE_NO_ATTRIBUTE)) {
            ARCALogService.warning(this.getClass().getName()
                                   + ".CacheManager() - PersonCache - Attribut illégal : " + ATTRIBUTE_NO_ATTRIBUTE+ " - Attribut supprimé");
         }      
         // toArray fills this presized array; element order follows HashSet iteration, not the
         // configured order, and an empty set gives an empty array rather than null.
         this.personCacheAttributeArray = new ARCAAttributeName[personCacheAttributeSet.size()];     
         this.personCacheAttributeArray = (ARCAAttributeName[])personCacheAttributeSet.toArray(this.personCacheAttributeArray);

         /* Create cache */
         this.personCache = new SizeLimitedFIFOCache("PersonCache", this.personCacheSize, this.personCacheTimeoutMS);
      }
      else {
       this.personCache = null;
      }

      
      /* REFERENTIAL UNIT CACHE */
      this.referentialUnitCacheSize      = generalConfig.getSystemConfig().getCacheConfig().getReferentialUnitCacheConfig().getDefaultSize();
      // Defaults are read before looking at the context, so a context without a referential-unit
      // section still supplies a size and timeout to the lazily built cache.
      this.referentialUnitCacheTimeoutMS = generalConfig.getSystemConfig().getCacheConfig().getReferentialUnitCacheConfig().getDefaultEntryTimeoutMS();
      if (ctxConfig.hasCacheConfig() && ctxConfig.getCacheConfig().hasCacheReferentialUnitConfig()) {
        
         /* Size */
         ARCACtxCacheReferentialUnitCfg cacheReferentialUnitConfig = ctxConfig.getCacheConfig().getCacheReferentialUnitConfig();
         // Unlike the person cache, a non-positive context size here leaves the system default in
         // place rather than 0.
         if (cacheReferentialUnitConfig.getSize() > 0) {
            int minSize = generalConfig.getSystemConfig().getCacheConfig().getReferentialUnitCacheConfig().getMinSize();
            if (cacheReferentialUnitConfig.getSize() < minSize) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - ReferentialUnitCache - Size illégal : " + cacheReferentialUnitConfig.getSize()
                                      + " - Valeur minimale : " + minSize
                                      + " - Paramètre ajusté à la valeur minimale");
               this.referentialUnitCacheSize = minSize;
            }
            else {
               this.referentialUnitCacheSize = cacheReferentialUnitConfig.getSize();
            }
         }
         
         /* Timeout */
         if (cacheReferentialUnitConfig.getTimeoutMS() > 0) {
            // Example: a context timeout of 200 ms against a 1000 ms minimum is stored as 1000 ms;
            // a non-positive value keeps the default.
            int minTimeout = generalConfig.getSystemConfig().getCacheConfig().getReferentialUnitCacheConfig().getMinEntryTimeoutMS();
            if (cacheReferentialUnitConfig.getTimeoutMS() < minTimeout) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - ReferentialUnitCache - Timeout illégal : " + cacheReferentialUnitConfig.getTimeoutMS()
                                      + " ms - Valeur minimale : " + minTimeout
                                      + " ms - Paramètre ajusté à la valeur minimale");
               this.referentialUnitCacheTimeoutMS = minTimeout;
            }
            else {
               this.referentialUnitCacheTimeoutMS = cacheReferentialUnitConfig.getTimeoutMS();
            }
         }
      }          


      /* USER SESSION CACHE */      
      if (ctxConfig.hasCacheConfig() && ctxConfig.getCacheConfig().hasCacheUserSessionConfig()) {
        
         /* Size */          
         ARCACtxCacheUserSessionCfg cacheUserSessionConfig = ctxConfig.getCacheConfig().getCacheUserSessionConfig();
         // Same clamping as the person cache: without a positive context size the field stays 0.
         if (cacheUserSessionConfig.getSize() > 0) {
            int minSize = generalConfig.getSystemConfig().getCacheConfig().getUserSessionCacheConfig().getMinSize();
            if (cacheUserSessionConfig.getSize() < minSize) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - UserSessionCache - Size illégal : " + cacheUserSessionConfig.getSize()
                                      + " - Valeur minimale : " + minSize
                                      + " - Paramètre ajusté à la valeur minimale");
               this.userSessionCacheSize = minSize;
            }
            else {
               this.userSessionCacheSize = cacheUserSessionConfig.getSize();
            }
         }
         
         /* Timeout */
         if (cacheUserSessionConfig.getTimeoutMS() > 0) {
            int minTimeout = generalConfig.getSystemConfig().getCacheConfig().getUserSessionCacheConfig().getMinEntryTimeoutMS();
            if (cacheUserSessionConfig.getTimeoutMS() < minTimeout) {
               ARCALogService.warning(this.getClass().getName()
                                      + ".CacheManager() - UserSessionCache - Timeout illégal : " + cacheUserSessionConfig.getTimeoutMS()
                                      + " ms - Valeur minimale : " + minTimeout
                                      + " ms - Paramètre ajusté à la valeur minimale");
               this.userSessionCacheTimeoutMS = minTimeout;
            }
            else {
               this.userSessionCacheTimeoutMS = cacheUserSessionConfig.getTimeoutMS();
            }
         }
         
         /* Attributes */
         Set userSessionCacheAttributeSet = new HashSet(cacheUserSessionConfig.getAttributeSet());
         // Same copy-and-strip step as for person attributes, with warnings naming the
         // user-session cache.
         if (userSessionCacheAttributeSet.remove(ATTRIBUTE_ALL_USER_ATTRIBUTES)) {
            ARCALogService.warning(this.getClass().getName()
                                   + ".CacheManager() - UserSessionCache - Attribut illégal : " + ATTRIBUTE_ALL_USER_ATTRIBUTES+ " - Attribut supprimé");
         }
         if (userSessionCacheAttributeSet.remove(ATTRIBUTE_NO_ATTRIBUTE)) {
            ARCALogService.warning(this.getClass().getName()
                                   + ".CacheManager() - UserSessionCache - Attribut illégal : " + ATTRIBUTE_NO_ATTRIBUTE+ " - Attribut supprimé");
         }      
         this.userSessionCacheAttributeArray = new ARCAAttributeName[userSessionCacheAttributeSet.size()];     
         this.userSessionCacheAttributeArray = (ARCAAttributeName[])userSessionCacheAttributeSet.toArray(this.userSessionCacheAttributeArray);

         /* Create cache */
         this.userSessionCache = new SizeLimitedFIFOCache("UserSessionCache", this.userSessionCacheSize, this.userSessionCacheTimeoutMS);
      }
      else {
         this.userSessionCache = null;
      }
   }
   
   
   //-----------------------------------------------------------------
   //-- PUBLIC INSTANCE METHOD(S)
   //-----------------------------------------------------------------   
   public ApplicationCache getApplicationCache() {
      // Null when the context has no application section; check useApplicationCache first.
      return this.applicationCache;
   }
   
   
   public GroupsSetCache getGroupsSetCache() {
      return this.groupsSetCache;
   }
  
   
   public Cache getPersonCache() {
      return this.personCache;
   }
  
   
   /**
    * Returns the field itself, so a caller changing the array changes it for every later caller;
    * null when no person section exists.
    */
   public ARCAAttributeName[] getPersonCacheAttributeArray() {
      return this.personCacheAttributeArray;
   }
  

   public Cache getReferentialUnitCache() {
      // Created on the first call and reused afterwards, with the size and timeout settled in the
      // constructor.
      if (this.referentialUnitCache == null) {
         this.referentialUnitCache = new SizeLimitedFIFOCache("ReferentialUnitCache", this.referentialUnitCacheSize, this.referentialUnitCacheTimeoutMS);         
      }
      return this.referentialUnitCache;
   }
   
            
   public Cache getUserSessionCache() {
      return this.userSessionCache;
   }
   
   
   /**
    * Returns the field itself, as getPersonCacheAttributeArray does; null when no user-session
    * section exists.
    */
   public ARCAAttributeName[] getUserSessionCacheAttributeArray() {
      return this.userSessionCacheAttributeArray;
   }
   
   
   //-----------------------------------------------------------------
   public void logStats() {
      // Logs only caches that exist; the referential-unit cache is included only after
      // getReferentialUnitCache has created it.
      if (this.applicationCache != null) {
         this.applicationCache.logStats();
      }
      if (this.groupsSetCache != null) {
         this.groupsSetCache.logStats();
      }
      if (this.personCache != null) {
         this.personCache.logStats();
      }
      if (this.referentialUnitCache != null) {
         this.referentialUnitCache.logStats();
      }
      if (this.userSessionCache != null) {
         this.userSessionCache.logStats();
      }
     
   }
   
   
   //-----------------------------------------------------------------   
   public boolean useApplicationCache() {
      // True exactly when the constructor created the application cache; the other use* methods
      // follow the same null test.
      if (this.applicationCache != null) {
         return true;
      }
      else {
         return false;
      }
   }
   
   
   //-----------------------------------------------------------------
   public boolean useGroupsSetCache() {
      if (this.groupsSetCache != null) {
          return true;
       }
       else {
          return false;
       }
    }
   
   
   //-----------------------------------------------------------------
   public boolean usePersonCache() {
      if (this.personCache != null) {
         return true;
      }
      else {
         return false;
      }
   }
   
   
   //-----------------------------------------------------------------
   public boolean useUserSessionCache() {
      if (this.userSessionCache != null) {
         return true;
      }
      else {
         return false;
      }
   }
   

}

package com.pelderio.arca;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * La classe <code>RoleReader</code> est un lecteur de rôles.
 * <br/>
 * Elle distingue les membres réels et virtuels des rôles :
 * <ul>
 *   <li>membres réels : réellement membres de la clé ROLE.MEMBER</li>
 *   <li>membres virtuels : créés à partir des groupes génériques
 *       appartenant à ROLE.MEMBER et ajoutés à la liste <i>membres réels</i></li>
 * </ul>
 * Plusieurs cas d'appartenance impossible peuvent se produire,
 * notamment lors d'appartenance d'un personnel (de niveau N) via
 * un groupe d'un service.
 *
 * @see #getFinalMembers(Role)
 */
public class RoleReader extends GenericGroupReader {

  /**
   * La fabrique utilisée pour tester l'identifiant d'un membre
   * et espérer connaître son type. Dans ce cas précis, il s'agit
   * de différencier les identifiants de groupes génériques parmi
   * la liste des membres du rôle.
   */
  private GroupFactory groupFactory;

  /**
   * Le lecteur de groupes génériques utilisé pour
   * l'obtention des membres des groupes génériques.
   */
  private GroupReader groupReader;

  /**
   * Constructeur.
   *
   * @param mgr Le context manager ARCA.
   * @param userSession La session utilisateur.
   */
  protected RoleReader(
      ARCAContextManager mgr,
      ARCAUserSession userSession) {

    super(mgr, userSession);

    // The constructor declares no checked exception, so any failure here is rethrown unchanged
    // through sneakyThrow instead of being wrapped.
    try {
      groupFactory = new GroupFactory(mgr);
      groupReader = userSession.getGroupReader();
    } catch (Throwable exc) {
      throw sneakyThrow(exc);
    }
  }

  /**
   * Obtient la liste des membres visibles réels sur lesquels
   * le rôle peut effectivement être appliqué.
   *
   * @param role Le rôle visé.
   *
   * @return La liste des membres finaux du rôle.
   */
  public List getFinalMembers(Role role) {

    // Utilisation d'un Set afin d'éviter les doublons potentiels
    Set directMemberSet = new HashSet();

    // Obtention des membres visibles (via leurs identifiants), à la fois
    // pour les membres directs et les membres des groupes génériques
    // possédant le rôle.

    Application parentApplication = role.getApplication();

    // Only members already loaded by the application and visible to the user are considered. An
    // unloaded identifier yields null and is skipped without a directory read.
    Iterator it = role.getCompleteMemberIdSet().iterator();
    while (it.hasNext()) {

      ARCAIdentifier memberId = (ARCAIdentifier)it.next();

      ARCAObject member =
          parentApplication.getLoadedGenericGroupMember(memberId);

      if ((member != null) && visibilityManager.isVisible(member)) {

        // Le membre a déjà été chargé et est visible

        if (member instanceof Person) {

          // Persons the role cannot accept are dropped without any log.
          if (role.canBeMember(member)) {

            directMemberSet.add(member);
          }

        } else if (member instanceof Group) {

          // Groups are expanded by one level only, through their direct members.
          List groupDirectMemberList = groupReader.getDirectMembers((GenericGroup)member);
          if (!groupDirectMemberList.isEmpty()) {

            Iterator groupDirectMemberIt = groupDirectMemberList.iterator();
            while (groupDirectMemberIt.hasNext()) {

              ARCAObject groupDirectMember = (ARCAObject)groupDirectMemberIt.next();

              if (role.canBeMember(groupDirectMember)) {

                // A priori, comme les domaines de visibilités de l'utilisateur
                // sont globalement moins larges que ceux du groupe générique de
                // l'utilisateur, il ne devrait pas être possible d'obtenir
                // des membres d'un GG non visibles pour l'utilisateur.

                directMemberSet.add(groupDirectMember);
              }
            }
          }

        } else { // Membre d'un type inattendu

          ARCALogService.alert(
              "RoleReader.getFinalMembers() - "
              + "Role '" + role.getDN() + "' - "
              + "Member '" + member.getDN() + "' - "
              + "Unexpected member object: " + member.getClass().getName());
        }
      }
    }

    // The Set keeps a person reached both directly and through a group only once. The list order
    // follows the HashSet and is not stable.
    return new ArrayList(directMemberSet);
  }

  /**
   * Obtient la liste des identifiants de membres
   * que le rôle considère comme étant des groupes génériques.
   *
   * @param role Le rôle visé.
   *
   * @return La liste des identifiants ARCA des groupes génériques
   *         membres d'un rôle donné.
   */
  public List getGroupMembersIds(Role role) {

    List groupMembersIds = new ArrayList();

    Iterator it = role.getCompleteMemberIdSet().iterator();
    while (it.hasNext()) {

      ARCAIdentifier memberId = (ARCAIdentifier)it.next();

      // The decision rests on the identifier alone: nothing is loaded and no visibility filter
      // applies.
      if (groupFactory.isGenericGroup(memberId)) {

        groupMembersIds.add(memberId);
      }
    }

    return groupMembersIds;
  }

  /**
   * Relance l'exception <code>thrown</code> telle quelle, sans
   * qu'elle ait besoin d'être déclarée.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original Throwable escapes with its own type. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}

package cc.norsavio.lib.bean;

/**
 * App upgrade info of the project info; kept in ProjectConfig.upgradeInfo. No member is read yet.
 */
public class UpgradeBean {
}

/*
 * Parses command-line arguments into an action (add, del, get) and a target (resource, permission,
 * role or role-user assignment), runs the matching calls on a PermissionMgr, and returns a text
 * report. main picks the manager from the first argument. cli then dispatches on the second and
 * third arguments through the two prefix-matching enums, and any malformed input returns the help
 * text instead. Within each target, the action branch loads or changes one object into a shared
 * local. A following block prints that object's full details only when the action left no message
 * of its own, and the role-user branch returns directly, skipping that block.
 */
package com.lornelor.model.tools;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.rbac.Operation;
import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.Resource;
import com.lornelor.model.rbac.Role;
import com.lornelor.util.EnumMatchString;
import com.lornelor.util.StringUtils;

import java.util.List;

/**
 * 权限维护命令行工具。<br>
 * 参数：数据连接名称 add|del|get resource|role|roleuser|permission 操作参数...<br>
 * 不带参数或参数不正确时输出帮助说明，其它功能参数见 help 命令说明。<br>
 */
public class PermissionCli {

	/**
	 * Maps an action word to a constant by its first three letters, case-insensitively, so "add",
	 * "ADD" and "addx" all give ADD; help matches only the whole word help or h. get does not
	 * trim, so " add" fails every prefix test and ends as UNKNOWN.
	 */
	public enum CliActionType implements EnumMatchString {
		ADD {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& "add".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		DEL {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& "del".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		GET {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& "get".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		HELP {
			public boolean isMatch(String val) {
				return "help".equalsIgnoreCase(val)
						|| "h".equalsIgnoreCase(val);
			}
		},

		/**
		 * Matches only null or strings shorter than three characters; longer words that no other
		 * constant accepts, such as "put", fall through the loop in get and still come back as
		 * UNKNOWN.
		 */
		UNKNOWN {
			public boolean isMatch(String val) {
				return val == null || val.length() < 3;
			}
		};

		/**
		 * 根据字符串获取对应的枚举值。
		 * 
		 * @param strVal
		 *            字符串参数。
		 * @return 对应的数值。
		 */
		public static CliActionType get(String strVal) {
			if (strVal != null) {
				// Tests constants in declaration order and returns the first match, so HELP is
				// tried before UNKNOWN gets a chance to claim the one-letter "h".
				for (CliActionType val : values()) {
					if (val.isMatch(strVal)) {
						return val;
					}
				}
			}

			return UNKNOWN;
		}
	}

	/**
	 * 操作对象类型。
	 */
	private enum CliObjectType implements EnumMatchString {
		/**
		 * Declaration order decides which constant wins in get: PERMISSION, RESOURCE, ROLE,
		 * ROLEUSER, then UNKNOWN.
		 */
		PERMISSION {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& "per".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		RESOURCE {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& "res".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		/**
		 * Excludes only the exact word roleuser, so that input reaches ROLEUSER; a longer word
		 * such as "roleusers" still starts with rol and resolves here because ROLE is tested
		 * first.
		 */
		ROLE {
			public boolean isMatch(String val) {
				return val != null && val.length() >= 3
						&& !"roleuser".equalsIgnoreCase(val)
						&& "rol".equalsIgnoreCase(val.substring(0, 3));
			}
		},
		/**
		 * Accepts the full word roleuser or an input of three or more letters starting with rou or
		 * ru, e.g. "rux"; the length check means a bare "ru" does not match and falls to UNKNOWN.
		 */
		ROLEUSER {
			public boolean isMatch(String val) {
				return val != null
						&& val.length() >= 3
						&& ("roleuser".equalsIgnoreCase(val)
								|| "rou".equalsIgnoreCase(val.substring(0, 3)) 
								|| "ru".equalsIgnoreCase(val.substring(0, 2)));
			}
		},

		UNKNOWN {
			public boolean isMatch(String val) {
				return val == null || val.length() < 2;
			}
		};

		public static CliObjectType get(String strVal) {
			// Trims and lowercases before matching, so " Role " becomes "role"; a blank string
			// skips the loop and gives UNKNOWN.
			if (strVal != null && (strVal = strVal.trim().toLowerCase()).length() > 0) {
				for (CliObjectType val : values()) {
					if (val.isMatch(strVal)) {
						return val;
					}
				}
			}

			return UNKNOWN;
		}
	}

	/**
	 * Manager used for every lookup, creation and deletion in cli; set once in the constructor.
	 */
	private PermissionMgr m_mgr;

	public PermissionCli(PermissionMgr mgr) {
		m_mgr = mgr;
	}

	public static void main(String[] args) {
		// The first argument is the data connection name handed to ModelFactory; when it is help
		// or h, null is passed instead, and cli then returns the help text because the same test
		// fails there.
		PermissionMgr mgr = ModelFactory.getPermissionMgr(args.length > 0
				&& CliActionType.get(args[0]) != CliActionType.HELP ? args[0]
				: null);
		PermissionCli cli = new PermissionCli(mgr);

		System.out.println(cli.cli(args));

		// Exits with status 0 after printing, whether the command succeeded, failed or only
		// printed help.
		System.exit(0);
	}

	/**
	 * 执行命令行参数：数据连接名称 操作名 操作对象 操作参数...
	 * 
	 * @return 执行结果，参数不正确时返回帮助说明。
	 */
	public String cli(String[] args) {
		// Declared outside the switches so the summary block after each action switch can read
		// whichever object the action loaded or created.
		Resource resource = null;
		Permission perm = null;
		Operation oper = null;
		Role role = null;

		// Needs at least connection, action, object and one operand; fewer than four arguments or
		// a help first argument goes straight to help.
		if (args != null && args.length >= 4
				&& CliActionType.get(args[0]) != CliActionType.HELP) {
			// The action comes from args[1]; UNKNOWN and HELP both end in help.
			CliActionType action = CliActionType.get(args[1]);

			if (action != CliActionType.UNKNOWN && action != CliActionType.HELP) {
				CliObjectType res = CliObjectType.get(args[2]);

				if (res != CliObjectType.UNKNOWN) {
					StringBuffer out = new StringBuffer();
					String id, key;

					switch (res) {
					case PERMISSION:
						switch (action) {
						case ADD:
							// add permission id key
							if (args.length < 5)
								return help();
							id = args[3];
							key = args[4];

							// The fifth argument decides the form: if Operation.get maps its
							// integer value to an operation, id is a resource id and a permission
							// for that operation is added to the resource; otherwise id is read as
							// a role id and key as a permission id.
							oper = Operation.get(StringUtils.toInt(key, -1));

							if (oper != null) {
								// add permission resourceId oper
								if (id != null && (id = id.trim()).length() > 0) {
									resource = m_mgr.getResource(id);

									if (resource != null) {
										// On success perm is set and out stays empty, so the
										// shared summary block below prints the new permission.
										perm = resource.addPermission(oper);

										if (perm == null)
											out.append("向资源：").append(
													resource.getObjectId()).append(
													"添加权限：").append(oper.name())
													.append(" 失败。");
									} else
										out.append("资源找不到：").append(id);
								}
							} else {
								// add permission roleId
								// permissionId
								role = m_mgr.getRole(id);
								perm = m_mgr.getPermission(key);

								if (role != null && perm != null) {
									// The role change is persisted only by the explicit save; an
									// add whose save fails reports that failure, which also
									// suppresses the summary.
									if (role.addPermission(perm)) {
										if (!role.save())
											out.append("保存角色：").append(
													role.getObjectId()).append(
													" 失败。");
									} else {
										out.append("向角色：").append(
												role.getObjectId())
												.append('(').append(
														role.getKey()).append(
														')').append("添加权限：")
												.append(perm.getObjectId())
												.append('(')
												.append(perm.getResource().getKey())
												.append(' ');

										out.append(perm.getOperation()).append(
												')').append(" 失败。");
									}
								} else {
									// Both checks run, so when neither object exists both messages
									// are appended.
									if (role == null)
										out.append("角色不存在：").append(id);

									if (perm == null)
										out.append("权限不存在：").append(key);
								}
							}
							break;
						case DEL:
							// del permission [roleId] permissionId
							if (args.length < 5) {
								id = null;
								key = args[3];
							} else {
								id = args[3]; // role id/name
								key = args[4]; // permission id
							}

							perm = m_mgr.getPermission(key);

							if (perm != null) {
								oper = perm.getOperation();
								// This header is written first, so out is never empty afterwards
								// and the summary block is skipped for every delete.
								out.append("权限：").append(perm.getObjectId())
										.append('(').append(oper.name()).append(')');

								if (id != null
										&& (id = id.trim()).length() != 0) {
									role = m_mgr.getRole(id);
									if (role != null) {
										// del permission roleId
										// permissionId
										if (role.removePermission(perm
												.getObjectId())) {
											if (!role.save()) {
												out.append("从角色：")
														.append(role.getObjectId())
														.append(' ')
														.append(role.getKey())
														.append(" 移除权限：")
														.append(perm.getObjectId())
														.append('(')
														.append(perm.getResource())
														.append(' ')
														.append(perm.getResource().getKey())
														.append(' ')
														.append(perm.getOperation().name())
														.append(')')
														.append(" 保存失败。");
											}
										} else {
											out.append("从角色：").append(
													role.getObjectId())
													.append(' ').append(
															role.getKey())
													.append(" 移除权限：")
													.append(perm.getObjectId())
													.append('(')
													.append(perm.getResource())
													.append(' ')
													.append(perm.getResource().getKey())
													.append(' ')
													.append(perm.getOperation().name())
													.append(')').append(
															" 失败。");
										}
									} else
										out.append("角色：").append(id)
												.append(" 不存在。");
								} else {
									// del permission id
									if (!perm.delete()) {
										// Result text follows the header, giving e.g.
										// 权限：<id>(<operation>) 已删除。
										out.append(" 删除失败。");
									} else {
										out.append(" 已删除。");
									}
								}
							} else
								out.append("权限不存在：").append(key);
							break;
						case GET:
							// get permission id
							id = args[3];
							// A found permission leaves out empty, so the summary block below
							// prints it.
							perm = m_mgr.getPermission(id);
							if (perm == null) {
								out.append("权限不存在：").append(id);
							}
							break;
						}

						// Runs only when the action produced no message and left a permission,
						// i.e. after a successful add or a found get; lists the resource,
						// operation and roles linked to the permission, numbered from 1.
						if (out.length() == 0 && perm != null) {
							out.append("权限：").append(
									perm.getObjectId()).append(" 资源：")
									.append(perm.getResource().getObjectId())
									.append(' ').append(
											perm.getResource().getKey()).append(
											" 操作：").append(perm.getOperation());

							List<Role> roles = perm.getAssociateRoles();

							out.append("\r\n关联角色：\r\n");
							int rolesize = roles.size();
							for (int i = 0; i < rolesize; i++) {
								if (i > 0) {
									out.append("；\r\n");
								}
								out.append(i + 1).append(". ");
								role = roles.get(i);
								out.append(role.getObjectId()).append(' ')
										.append(role.getKey());
							}
						}
						break;

					case RESOURCE:
						switch (action) {
						case ADD:
							// add resource id key
							id = args.length >= 5 ? args[3] : null;
							key = args.length >= 5 ? args[4] : args[3];

							if (key != null && (key = key.trim()).length() != 0) {
								if (id != null
										&& (id = id.trim()).length() != 0) {
									Resource upRes = m_mgr.getResource(id);
									if (upRes != null) {
										// 添加下级
										resource = upRes.addDown(key);

										if (resource == null) {
											out.append("添加资源：").append(
													upRes.getObjectId())
													.append("下级：").append(key)
													.append("失败");
										}
									} else
										out.append("上级资源：").append(id)
												.append("找不到。");
								} else {
									// add resource key
									resource = m_mgr.addRootResource(key);

									if (resource == null) {
										out.append("添加根资源失败");
									}
								}

								// A new resource is saved here for both the child and root paths;
								// a failed save adds a message, which suppresses the summary.
								if (resource != null && !resource.save())
									out.append("保存资源失败：").append(
											resource.getObjectId());
							} else
								return help();
							break;
						case DEL:
							// del resource [key/id]		通过key、id删除资源
							key = args[3];
							// Tries the operand as a data id first and then as a key, so either
							// form works.
							resource = m_mgr.getResource(key);	// 按编号取得资源

							if (resource == null) {
								resource = m_mgr.getResourceByKey(key);		// 按key取得资源
							}

							if (resource != null) {
								// Id and key are read before delete so the success message can
								// still report them.
								Object objId = resource.getObjectId();
								key = resource.getKey();

								if (!resource.delete()) {
									out.append("删除资源失败。");
								} else {
									out.append("已删除资源：").append(objId).append(
											" 标识：").append(key);
								}
							} else {
								// key here is still the raw operand, since both lookups failed.
								out.append("无法加载资源：").append(key);
							}
							break;
						case GET:
							// get resource [key/id] 通过key、id列出资源，为空时列出根资源
							key = args[3];
							// A blank operand, such as a quoted space, lists root resources
							// instead; out is then non-empty, so the summary below does not print
							// the last listed root.
							if ((key = key.trim()).length() > 0) {
								resource = m_mgr.getResource(key);

								if (resource == null)
									resource = m_mgr.getResourceByKey(key);

								if (resource == null) {
									out.append("无法加载资源：").append(key);
								}
							} else {
								List<Resource> ress = m_mgr.getRootResources();
								out.append("根资源：\r\n");

								int size = ress.size();
								for (int n = 0; n < size; n++) {
									resource = ress.get(n);

									if (n > 0) {
										out.append("；\r\n");
									}
									out.append(n + 1).append(". ");
									out.append(resource.getObjectId())
											.append('(').append(resource.getKey()).append(
													')');
								}
							}
							break;
						}
						
						// Prints name, id, key and description, then each permission with its
						// linked roles, then the direct child resources.
						if (out.length() == 0 && resource != null) {
							out.append("资源：").append(resource.getName()).append(" ID：")
							.append(resource.getObjectId())
							.append(" 标识：").append(resource.getKey())
							.append("\r\n描述：").append(resource.getDesc());

							// 权限
							out.append("\r\n权限：\r\n");
							List<Permission> perms = resource.getPermissions();

							int size = perms.size();
							for (int n = 0; n < size; n++) {
								perm = perms.get(n);
								// Null entries are skipped, but numbering and separators follow
								// the list index, so a skipped entry leaves a gap, e.g. 1. then 3.
								if (perm == null) {
									continue;
								}

								if (n > 0) {
									out.append("；\r\n");
								}
								out.append(n + 1).append(". ");

								out.append(perm.getObjectId()).append('(')
								.append(perm.getOperation().name())
								.append(' ');

								List<Role> roles = perm.getAssociateRoles();
								out.append(" 关联角色：");
								int rolesize = roles.size();
								for (int i = 0; i < rolesize; i++) {
									if (i > 0) {
										out.append('；');
									}
									role = roles.get(i);
									out.append(i + 1).append(". ");
									out.append(role.getObjectId()).append(' ')
									.append(role.getKey());
								}
								out.append(')');
							}

							// 下级资源
							out.append("\r\n下级资源：\r\n");
							List<Resource> downs = resource.getDowns();

							int size1 = downs.size();
							for (int n = 0; n < size1; n++) {
								if (n > 0) {
									out.append("；\r\n");
								}
								out.append(n + 1).append(". ");
								out.append(downs.get(n).getObjectId()).append(' ')
								.append(downs.get(n).getKey());
							}
						}
						break;

					case ROLE:
						switch (action) {
					
						case ADD:
							// add role id key
							id = args.length >= 5 ? args[3] : null;
							key = args.length >= 5 ? args[4] : args[3];

							if (key != null && (key = key.trim()).length() != 0) {
								if (id != null
										&& (id = id.trim()).length() != 0) {
									Role upRole = m_mgr.getRole(id);
									if (upRole != null) {
										// 添加下级
										role = upRole.addDown(key);

										if (role == null) {
											out.append("添加：").append(
													upRole.getObjectId())
													.append("下级角色：").append(key)
													.append("失败");
										}
									} else
										out.append("上级角色：").append(id)
												.append("找不到。");
								} else {
									// add role key
									role = m_mgr.addRootRole(key);

									if (role == null) {
										out.append("添加根角色失败");
									}
								}

								// Saves the new role for both the child and root paths; a failed
								// save adds a message and suppresses the summary.
								if (role != null && !role.save()) {
									out.append("保存角色失败：").append(role.getObjectId());
								}
							} else
								return help();
							break;

						case DEL:
							// del role id / name
							id = args[3];
							if ((id = id.trim()).length() > 0) {
								// Only getRole is consulted here; the resource branch additionally
								// falls back to getResourceByKey.
								role = m_mgr.getRole(id);
								if (role != null) {
									Object objId = role.getObjectId();

									// Writing the header first keeps the summary block from
									// running after a delete.
									out.append("删除角色：").append(objId);
									if (!role.delete())
										out.append(" 失败。");
									else
										out.append(" 成功。");
								} else {
									out.append("无法加载角色：").append(id);
								}
							} else
								return help();
							break;
						case GET:
							// get role [key/id]
							id = args[3];
							// A blank operand lists root roles, as for resources, and leaves out
							// non-empty so no summary follows.
							if ((id = id.trim()).length() > 0) {
								role = m_mgr.getRole(id);
								if (role == null) {
									out.append("无法加载角色：").append(id);
								}
							} else {
								List<Role> roles = m_mgr.getRootRoles();
								out.append("根角色：\r\n");
								int size = roles.size();
								for (int n = 0; n < size; n++) {
									role = roles.get(n);

									if (n > 0) {
										out.append("；\r\n");
									}
									out.append(n + 1).append(". ");
									out.append(role.getObjectId()).append('(')
											.append(role.getKey()).append(')');
								}
							}
							break;
						}

						// Prints the role, its permissions with resource and operation, the
						// assigned user ids, then the direct child roles.
						if (out.length() == 0 && role != null) {
							out.append("角色：").append(role.getName()).append(" ID：")
									.append(role.getObjectId())
									.append(" 名称：").append(role.getKey())
									.append("\r\n描述：").append(role.getDesc());

							// 权限
							out.append("\r\n权限：\r\n");
							List<Permission> perms = role.getPermissions();
							int size = perms.size();
							for (int n = 0; n < size; n++) {
								perm = perms.get(n);

								if (n > 0) {
									out.append("；\r\n");
								}
								out.append(n + 1).append(". ");

								out.append(perm.getObjectId()).append('(');
								out.append("资源：").append(
										perm.getResource().getObjectId())
										.append(' ').append(
												perm.getResource().getKey())
										.append(' ');

								out.append(perm.getOperation().name()).append(
										')');
							}

							// 用户
							List<Object> userIds = role.getUserIds();
							out.append("\r\n分配的用户：");
							int size1 = userIds.size();
							for (int n = 0; n < size1; n++) {
								if (n > 0) {
									out.append('；');
								}
								out.append(n + 1).append(". ");
								out.append(userIds.get(n));
							}

							// 下级角色
							out.append("\r\n下级角色：\r\n");
							List<Role> downs = role.getDowns();
							int size2 = downs.size();
							for (int n = 0; n < size2; n++) {
								if (n > 0) {
									out.append("；\r\n");
								}
								out.append(n + 1).append(". ");
								out.append(downs.get(n).getObjectId()).append(' ')
								.append(downs.get(n).getKey());
							}
						}
						break;
					case ROLEUSER:
						// 角色与用户
						switch (action) {
						// Each role-user path returns its own result with the leading line break,
						// so this branch never reaches the shared return below; get falls to
						// default and returns help.
						case ADD:
							//add roleuser roleId userId
							String userId;
							if (args.length >= 5) {
								id = args[3];
								userId = args[4];
								if (id != null && userId != null
										&& (id = id.trim()).length() > 0
										&& (userId = userId.trim()).length() > 0) {
									role = m_mgr.getRole(id);
									// A missing role and a refused addUser produce the same
									// failure text.
									if (role != null && role.addUser(userId)) {
										out.append("添加用户成功");
										out.insert(0, "\r\n");
										return out.toString();
									} else {
										out.append("添加用户失败");
										out.insert(0, "\r\n");
										return out.toString();
									}
								} else {
									return help();
								}
							} else {
								return help();
							}
						case DEL:
							//del roleuser roleId userId
							if (args.length >= 5) {
								id = args[3];
								userId = args[4];
								if (id != null && userId != null
										&& (id = id.trim()).length() > 0
										&& (userId = userId.trim()).length() > 0) {
									role = m_mgr.getRole(id);
									// As with add, a missing role and a refused removeUser both
									// give the failure text.
									if (role != null && role.removeUser(userId)) {
										out.append("删除用户成功");
										out.insert(0, "\r\n");
										return out.toString();
									} else {
										out.append("删除用户失败");
										out.insert(0, "\r\n");
										return out.toString();
									}
								} else {
									return help();
								}
							} else
								return help();
						default:
							return help();
						}
					}

					// Every report starts with a line break, so it begins on a fresh line after
					// the command.
					out.insert(0, "\r\n");
					return out.toString();
				} else
					return help();
			} else
				return help();
		} else
			return help();
	}

	protected String help() {
		StringBuffer out = new StringBuffer();
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Uses the class of the outermost stack frame, normally the class whose main started the
		// thread, so the usage lines name the launched program; e.g.
		// com.lornelor.model.tools.PermissionCli becomes PermissionCli once the package is
		// stripped below.
		String name = elements != null && elements.length > 0 ? elements[elements.length - 1].getClassName() : this.getClass().getSimpleName();
		int index = name.lastIndexOf('.');
		// The index > 0 check leaves names without a package unchanged, since lastIndexOf then
		// returns -1.
		if (index > 0)
			name = name.substring(index + 1, name.length());

		// The operation codes listed in this text are the integers that add permission passes to
		// Operation.get.
		out.append("权限维护命令行工具\r\n\r\n").append(name).append(" 数据连接名称 add|del|get resource|role|roleuser|permission 操作参数...\r\n").append("操作名说明：\r\n").append("add\t：添加操作。\r\n").append("del\t：删除操作。\r\n").append("get\t：查询操作。\r\n").append("\r\n操作对象及参数说明：\r\n").append("resource 或res\t：操作资源。\r\n").append("permission 或 per\t：操作权限。").append("\r\nrole 或rol\t\t：操作角色。").append("\r\nroleuser 或rou\t：操作角色分配。").append("\r\n\r\n命令说明：\r\n").append(
			"命令：add resource key\r\n添加第一层资源。其中key为资源关键字，操作完成返回新资源id。\r\n").append("命令：add resource id key\r\n添加下级资源。其中id为上级资源数据编号，key为资源关键字，操作完成返回新资源id。\r\n").append("命令：del resource key|id\r\n删除资源。其中key为资源关键字，id为资源数据编号，二选一，操作完成返回被删除的资源id。\r\n").append(
			"命令：get resource key|id\r\n查看资源。其中key为资源关键字，id为资源数据编号，二选一。\r\n").append("\r\n").append("命令：add permission resourceId oper\r\n添加操作权限。其中resourceId为资源数据编号，oper为操作（1：访问 2：增加 3：删除 4：修改 5：授权），操作完成返回操作权限的数据id。\r\n").append(
			"命令：add permission roleId permissionId\r\n添加操作权限到角色。其中roleId为角色数据编号，permissionId为要添加到角色的权限，操作完成返回操作权限的信息。\r\n").append("命令：del permission id\r\n删除操作权限。其中id为操作权限数据编号，操作完成返回已删除的操作权限id。\r\n").append(
			"命令：del permission roleId permissionId\r\n删除角色关联的指定操作权限。其中roleId为角色数据编号，permissionId为操作权限数据编号，操作完成返回操作权限信息。\r\n").append("命令：get permission id\r\n查看指定操作权限。其中id为操作权限数据编号，操作完成返回操作权限信息。\r\n").append("\r\n").append(
			"命令：add role name\r\n添加第一层角色。其中name为角色名称，操作完成返回新角色id。\r\n").append("命令：add role id name\r\n添加下级角色。其中id为上级角色数据编号，name为资源关键字，操作完成返回id。\r\n").append("命令：del role id\r\n删除指定角色。其中id为角色数据编号，操作完成返回被删除的数据id。\r\n").append(
			"命令：get role id\r\n查看指定角色。其中id为角色数据编号。\r\n").append("\r\n").append("命令：add roleuser roleId userId\r\n添加角色与用户关联。其中roleId为角色数据编号，userId为用户数据编号。\r\n").append(
			"命令：del roleuser roleId userId\r\n删除角色与用户关联。其中roleId为角色数据编号，userId为用户数据编号。\r\n").append("\r\n").append("例子：").append("\r\n").append(name).append(
			" defaultProvider get resource 1424e71d-f0d9-43fc-9f8a-9f26f7183556").append("\r\n列出id为1424e71d-f0d9-43fc-9f8a-9f26f7183556的资源。\r\n").append("\r\n").append(name).append(
			" defaultProvider get resource KEY_TEST").append("\r\n列出标识为KEY_TEST的资源。\r\n").append("\r\n").append(name).append(" defaultProvider get resource \" \"").append("\r\n列出第一层资源。\r\n").append(
			"\r\n").append(name).append(" defaultProvider add resource TEST1").append("\r\n添加标识为TEST1的资源。\r\n").append("\r\n").append(name).append(
			" defaultProvider get permission f3417655-9cde-4f4a-b231-4a0fb5d1f124").append("\r\n获取id为f3417655-9cde-4f4a-b231-4a0fb5d1f124的权限。\r\n").append("\r\n").append(name).append(
			" defaultProvider add permission 40d354a8-83fa-47c4-9a82-5297444f83b6 2").append("\r\n添加资源40d354a8-83fa-47c4-9a82-5297444f83b6的写入权限。\r\n").append("\r\n").append(
			name).append(" defaultProvider add permission 7a8eb53c-4214-4540-99f7-e7888fe6ec5d ad060542-80cf-45cd-9fb0-4ffbd3eb0cd2").append("\r\n向角色7a8eb53c-4214-4540-99f7-e7888fe6ec5d添加权限ad060542-80cf-45cd-9fb0-4ffbd3eb0cd2。\r\n").append(
			"\r\n").append(name).append(" defaultProvider del permission 540d5ebf-4d55-4b27-85e0-0af943845eea a8c0d346-e6fd-4e1c-ba4b-0cafaeda26d2").append(
			"\r\n从角色540d5ebf-4d55-4b27-85e0-0af943845eea移除权限ad060542-80cf-45cd-9fb0-4ffbd3eb0cd2。\r\n").append("\r\n").append(name).append(
			" defaultProvider add role TEST_ROLE").append("\r\n添加名称为TEST_ROLE的角色。\r\n").append("\r\n").append(name).append(
			" defaultProvider get role \" \"").append("\r\n列出第一层角色。\r\n").append("\r\n").append(name).append(
			" defaultProvider add roleuser 7a8eb53c-4214-4540-99f7-e7888fe6ec5d demo_user").append("\r\n分配角色：7a8eb53c-4214-4540-99f7-e7888fe6ec5d给用户：demo_user。\r\n").append("\r\n");

		return out.toString();
	}
}

/*
 * Holds the project id that ElretiaClient sends with every backend call.
 */
package elretia.config

data class ProjectConfig(val projectId: String)

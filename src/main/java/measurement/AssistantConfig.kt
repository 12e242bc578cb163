package measurement

import app.rules.Recipe

/**
 * Wraps a list of Recipe rules; data class equality compares the lists.
 */
data class AssistantConfig(val recipes: List<Recipe>)

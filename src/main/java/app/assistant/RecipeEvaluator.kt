/*
 * Gives the job result filter a second name, with no new behaviour.
 */
package app.assistant

typealias RecipeEvaluator = filter.JobResultFilter

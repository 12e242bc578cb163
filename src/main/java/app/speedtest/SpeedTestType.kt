/*
 * Three values declared in the order DOWNLOAD, UPLOAD, LATENCY. TestPhase lists the same names in
 * another order, so the two enums' ordinals differ.
 */
package app.speedtest

enum class SpeedTestType { DOWNLOAD, UPLOAD, LATENCY }

package org.elmeno.elmeno.repo

/** State of a network job (NetworkState). */
enum class JobStatus { RUNNING, SUCCESS, FAILED }

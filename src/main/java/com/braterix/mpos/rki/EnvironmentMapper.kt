/*
 * Maps an environment to its key config: QA and SB both use TEST, and PROD uses PROD.
 */
package com.braterix.mpos.rki

import com.braterix.mpos.models.EnvEnum

object EnvironmentMapper {
    fun toKeyType(env: EnvEnum): RkiConfig =
        when (env) {
            EnvEnum.QA -> RkiConfig.TEST
            EnvEnum.SB -> RkiConfig.TEST
            EnvEnum.PROD -> RkiConfig.PROD
        }
}

/*
 * Maps each kind of speech-evaluation kernel to the kernel name string for a chosen service Mode.
 * Every nested class extends KernelType, passes its Mode to the base constructor, overrides
 * service, and computes value in a getter from whatever service holds at that moment. Setting
 * service on an instance after construction therefore changes what the next read of value returns.
 * Instances share no state with one another, and each holds only its own Mode.
 */
package com.privenix.speechevaluating.core

import com.privenix.speechevaluating.bean.Mode

/**
 * Has no members of its own and serves only as a namespace. The nested classes are not inner, so
 * callers build them directly, for example SupportKernelTypes.EnSentKernelType(mode), with no
 * outer instance.
 */
class SupportKernelTypes {
    /**
     * Gives "en.word.score" in all three modes, so its result never depends on service.
     */
    open class EnWordKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                // No when in this file has an else branch, so each one must cover every Mode to
                // compile. Adding a Mode value means adding a branch to every getter here.
                return when (service) {
                    Mode.SINGSOUND -> "en.word.score"
                    Mode.LANVATIA -> "en.word.score"
                    Mode.DEFAULT -> "en.word.score"
                }
            }
    }

    /**
     * This is the word-level counterpart of EnSentPronKernelType, and both give a non-empty name
     * only under LANVATIA.
     */
    open class EnWordPronKernelType(override var service: Mode) : KernelType(service) {

        override val value: String
            get() {
                return when (service) {
                    // Only LANVATIA gets a kernel name here; SINGSOUND and DEFAULT get an empty
                    // string. The same pattern repeats in the other LANVATIA-only types.
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.word.pron"
                    Mode.DEFAULT -> ""
                }
            }
    }

    /**
     * Like EnWordKernelType, this type does not depend on the mode: every branch yields
     * "en.sent.score".
     */
    open class EnSentKernelType(override var service: Mode) : KernelType(service) {

        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> "en.sent.score"
                    Mode.LANVATIA -> "en.sent.score"
                    Mode.DEFAULT -> "en.sent.score"
                }
            }
    }

    /**
     * For example, EnSentPronKernelType(Mode.LANVATIA).value is "en.sent.pron". If service on that
     * same object is then set to Mode.SINGSOUND, the next read takes the SINGSOUND branch instead.
     */
    open class EnSentPronKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.sent.pron"
                    Mode.DEFAULT -> ""
                }
            }
    }

    /**
     * Callers that compare value across modes cannot assume one string per type. Here LANVATIA
     * gives a different non-empty name from the other two modes.
     */
    open class EnPredExamKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    // The three modes do not all agree here: LANVATIA uses "en.pred.exam", while
                    // SINGSOUND and DEFAULT use "en.pred.score".
                    Mode.SINGSOUND -> "en.pred.score"
                    Mode.LANVATIA -> "en.pred.exam"
                    Mode.DEFAULT -> "en.pred.score"
                }
            }
    }

    /**
     * Under LANVATIA this type is the source of "en.sent.rec". Under SINGSOUND and DEFAULT that
     * same string comes from EnAsrRecKernelType.
     */
    open class EnSentRecKernelType(override var service: Mode): KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.sent.rec"
                    Mode.DEFAULT -> ""
                }
            }
    }

    /**
     * This type and the two that follow each give their own distinct name only under LANVATIA, and
     * no other English type here returns any of those three names.
     */
    open class EnSentRecscoreKernelType(override var service: Mode): KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.sent.recscore"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class EnScneExamKernelType(override var service: Mode): KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.scne.exam"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class EnPrtlExamKernelType(override var service: Mode): KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "en.prtl.exam"
                    Mode.DEFAULT -> ""
                }
            }
    }

    /**
     * For example, with service DEFAULT value is "en.sent.rec". After service is set to LANVATIA
     * on the same instance, value becomes "en.asr.rec".
     */
    open class EnAsrRecKernelType(override var service: Mode): KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    // For SINGSOUND and DEFAULT this returns "en.sent.rec", the same string
                    // EnSentRecKernelType gives for LANVATIA.
                    Mode.SINGSOUND -> "en.sent.rec"
                    Mode.LANVATIA -> "en.asr.rec"
                    Mode.DEFAULT -> "en.sent.rec"
                }
            }
    }

    //汉语字打分
    open class CNWordRawKernelType(override var service: Mode) : KernelType(service) {
        /**
         * In each of the first four raw-named types, LANVATIA gets a name ending in ".raw" and the
         * other two modes get a name ending in ".score". CNRecscoreRawKernelType breaks this
         * pattern.
         */
        override val value: String
            get() {
                return when (service) {
                    // For SINGSOUND and DEFAULT this returns "cn.word.score", the same string
                    // CNWordScoreKernelType gives for LANVATIA. The two types therefore overlap on
                    // that string across modes.
                    Mode.SINGSOUND -> "cn.word.score"
                    Mode.LANVATIA -> "cn.word.raw"
                    Mode.DEFAULT -> "cn.word.score"
                }
            }
    }

    //汉语句打分
    open class CNSentRawKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    // "cn.sent.score" here matches what CNSentScoreKernelType returns for LANVATIA.
                    Mode.SINGSOUND -> "cn.sent.score"
                    Mode.LANVATIA -> "cn.sent.raw"
                    Mode.DEFAULT -> "cn.sent.score"
                }
            }
    }

    //汉语篇打分
    open class CNPredRawKernelType(override var service: Mode) : KernelType(service) {
        /**
         * "cn.pred.score" comes from this type under SINGSOUND and DEFAULT and from
         * CNPredScoreKernelType under LANVATIA, so both types yield that string, each under
         * different modes.
         */
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> "cn.pred.score"
                    Mode.LANVATIA -> "cn.pred.raw"
                    Mode.DEFAULT -> "cn.pred.score"
                }
            }
    }

    //汉语识别
    open class CNRecRawKernelType(override var service: Mode) : KernelType(service) {

        /**
         * Under SINGSOUND and DEFAULT, value equals what CNPredRawKernelType returns in those
         * modes, so in those modes the two types cannot be told apart by value.
         */
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> "cn.pred.score"
                    Mode.LANVATIA -> "cn.rec.raw"
                    Mode.DEFAULT -> "cn.pred.score"
                }
            }
    }

    /**
     * From here to the end of the file, every type gives a non-empty name only under LANVATIA. The
     * word, sentence and pred score types match the non-LANVATIA results of the matching raw types
     * above.
     */
    open class CNRecscoreRawKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.recscore.raw"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class CNWordScoreKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.word.score"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class CNSentScoreKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.sent.score"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class CNPredScoreKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.pred.score"
                    Mode.DEFAULT -> ""
                }
            }
    }

    /**
     * This type and CNSentRecscoreKernelType mirror EnSentRecKernelType and
     * EnSentRecscoreKernelType branch for branch, with "cn." in place of "en.".
     */
    open class CNSentRecKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.sent.rec"
                    Mode.DEFAULT -> ""
                }
            }
    }

    open class CNSentRecscoreKernelType(override var service: Mode) : KernelType(service) {
        override val value: String
            get() {
                return when (service) {
                    Mode.SINGSOUND -> ""
                    Mode.LANVATIA -> "cn.sent.recscore"
                    Mode.DEFAULT -> ""
                }
            }
    }
}

package hx.infrastructure.collection

/** 请求结果。
 *
 * - T: Nothing 时，代表只需要正确和错误的结果
 * - T 具体类型时，代表具体数据加上正确和错误的结果
 * - T: Void 无意义
 */
interface Result<out T>

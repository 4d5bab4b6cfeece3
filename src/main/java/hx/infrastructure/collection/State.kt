package hx.infrastructure.collection

/** 请求状态。除了结果带有运行状态
 *
 * - T: Nothing 时，代表只需要正确和错误和运行的状态
 * - T 具体类型时，代表具体数据加上正确和错误和运行的状态
 */
interface State<out T>

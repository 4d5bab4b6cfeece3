package hx.infrastructure.facility

/**
 * uploadFile returns its result directly, so callers wait for the upload.
 */
interface OssService {

    /**
     * 上传文件
     * @param filePath 本地文件路径
     * @param contentType 内容类型
     */
    fun uploadFile(filePath: String, contentType: String): String
}

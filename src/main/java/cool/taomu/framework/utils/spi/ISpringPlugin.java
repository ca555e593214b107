package cool.taomu.framework.utils.spi;

/**
 * 非服务对象 Spi 扩展
 */
public interface ISpringPlugin {
	/**
	 * 获取指定类型的 Bean 对象
	 * @return
	 */
	Object getBeanObject(Class<?> zlass);
}

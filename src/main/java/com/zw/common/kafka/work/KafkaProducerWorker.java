package com.zw.common.kafka.work;

import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.kafka.config.KafkaKeyEnum;
import com.zw.common.kafka.config.KafkaVarible;
import com.zw.common.kafka.domain.KafkaMessage;
import com.zw.common.kafka.domain.RetryMessage;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.kafka.utils.KafkaProducerHelper;
import com.zw.common.utils.SystemTimeClock;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one producer session. It marks the status as working, creates its own KafkaProducerHelper,
 * and loops while the status reports working, sending retry records first and queued messages
 * otherwise. The loop ends once the status is stopped: by an exception here, by 60 seconds without
 * a send, or by a failed send in the helper's callback. It then flushes and closes the producer.
 */
public class KafkaProducerWorker implements Runnable{

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerWorker.class);

    // kafka配置
    private final KafkaConfig kafkaConfig;
    // 发送队列
    private final KafkaProducerQueue queue;
    // 线程Id
    private final String threadId;

    public KafkaProducerWorker(KafkaConfig kafkaConfig, KafkaProducerQueue kafkaProducerQueue,String threadId) {
        this.kafkaConfig = kafkaConfig;
        this.queue = kafkaProducerQueue;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        log.warn("线程开启:{}",threadId);
        // 将当前线程设置为开启状态
        KafkaVarible.setKafkaStatusWorking(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);

        // 创建kafka生产者
        KafkaProducerHelper kafkaProducerHelper = KafkaProducerHelper.getInstance();
        kafkaProducerHelper.init(this.kafkaConfig.getBookers(),queue);

        RetryMessage retryMessage = null;
        boolean lastRetryMessage = Boolean.TRUE;
        long lastRetryMessageTime = SystemTimeClock.nowSecondTimestamp();
        long lastMessageTime = SystemTimeClock.nowSecondTimestamp();

        // 工作状态下持续处理
        while (KafkaVarible.isWorkerStatusByEnum(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS)){
            long nowTime = SystemTimeClock.nowSecondTimestamp();
            boolean isError = Boolean.FALSE;
            try{
                // lastRetryMessage starts true, so the first pass takes a retry if one exists.
                // After each retry send, the next pass takes another, so retries go out back to
                // back until the list is empty. lastRetryMessageTime is set only once, before the
                // loop, so after the first 30 seconds the time check holds on every pass.
                if((nowTime - lastRetryMessageTime > 30 || lastRetryMessage) && queue.getRetryMessageSize() > 0) {
                    // 超过30秒或上次发送的是重发消息时获取重发消息
                    retryMessage = queue.getRetryMessage();
                }
                if(Objects.nonNull(retryMessage)){
                    //优先发送重发消息
                    kafkaProducerHelper.sendProducerRecord(retryMessage.getRecord());
                    retryMessage = null;
                    lastRetryMessage = Boolean.TRUE;
                    lastMessageTime = nowTime;
                    continue;
                }
                lastRetryMessage = Boolean.FALSE;
                // 无重发消息
                KafkaMessage producerMessage = queue.getProducerMessage();
                // An empty queue just starts the next pass. The finally block still runs and
                // applies the idle check.
                if(Objects.isNull(producerMessage)){
                    continue;
                }
                // 发送消息
                kafkaProducerHelper.sendKafkaMessage(producerMessage);
                // Only normal messages update the shared last time; retry sends update only the
                // local lastMessageTime.
                KafkaVarible.setLastTime(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
                lastMessageTime = nowTime;
                //消息置空
                producerMessage = null;
            }catch(Exception e){
                log.error("Kafka-{}-发送消息异常:{}",threadId, e.getMessage(),e);
                isError = Boolean.TRUE;
            }finally {
                // 出现异常或超过60秒无消息时停止工作
                if(isError || nowTime - lastMessageTime > 60){
                    KafkaVarible.stopKafkaStatusWork(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
                }
            }
        }
        KafkaVarible.stopKafkaStatusWork(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
        // Flush runs before close, so buffered records finish before the client shuts down, and
        // any failures reach the retry queue through the callback.
        kafkaProducerHelper.flush();
        kafkaProducerHelper.close();
        log.warn("线程结束:{}",threadId);
    }

}

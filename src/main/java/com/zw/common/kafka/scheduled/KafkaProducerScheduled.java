/*
 * Every three seconds, decides whether to start a Kafka producer worker on the F3 executor pool.
 * It returns early when the producer and retry queues are both empty, when the producer status
 * already reports a worker, or when the threshold check with 15 returns true. Otherwise it records
 * the status as created and submits a new KafkaProducerWorker, which then drains the shared queue.
 */
package com.zw.common.kafka.scheduled;

import com.zw.common.executor.ProtocolExecutorPoolCom;
import com.zw.common.kafka.config.KafkaConfig;
import com.zw.common.kafka.config.KafkaKeyEnum;
import com.zw.common.kafka.config.KafkaVarible;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.kafka.work.KafkaProducerWorker;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @className KafkaProducerScheduled
 * @description kafka生产者工作刷新定时器
 */
@Component
public class KafkaProducerScheduled {

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerScheduled.class);

    @Autowired
    private KafkaProducerQueue producerQueue;
    @Autowired
    private KafkaConfig kafkaConfig;
    @Autowired
    private ProtocolExecutorPoolCom protocolExecutorPoolCom;

    /**
     * Spring six-field cron: fires at seconds 0, 3, 6 and so on of every minute.
     */
    @Scheduled(cron = "0/3 * * * * *")
    public void refreshKafkaProducer(){
        try{
            // 1、判断队列中是否存在数据
            if (producerQueue.getProducerMessageSize() < 1 && producerQueue.getRetryMessageSize() < 1) {
                return;
            }
            // 2、判断是否及kafka生产者处于工作状态
            if(KafkaVarible.isWorkerStatusByEnum(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS)){
                //存在工作线程
                return;
            }
            // 3、是否允许创建新的工作线程
            if(KafkaVarible.isKafkaWorkWithinThreshold(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS,15)){
                return;
            }

            long epochSecond= Instant.now().getEpochSecond();
            // Joins the enum name and the current epoch second, e.g.
            // COMMON_KAFKA_PRODUCTER_STATUS_1000; the id names the task in the pool and in the
            // worker's logs.
            String threadId = KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS.name()+ "_" + epochSecond;
            KafkaProducerWorker kafkaProducerWorker = new KafkaProducerWorker(kafkaConfig, producerQueue,threadId);
            // 设置工作线程状态
            KafkaVarible.createKafkaStatusWork(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
            protocolExecutorPoolCom.getF3ExecutorPool().executeRunnable(threadId,kafkaProducerWorker);
        }catch (Exception e){
            // Exceptions are logged and swallowed here, so nothing propagates to the scheduler and
            // the next tick checks again.
            log.error("刷新发送kafka线程是否异常：{}",e.getMessage(),e);
        }
    }
}
